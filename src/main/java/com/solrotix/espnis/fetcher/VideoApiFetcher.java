/*
 * Fetches video information for a video id over HTTP on the shared background thread pool and
 * reports the result through the default EventBus instead of a return value. fetchVideoInformation
 * queues a worker. The worker builds the Retrofit service on first use, reads the WebView cookies
 * for the given page URL, makes a blocking GET for the id, and posts either the parsed
 * VideoInfoResponse or an empty VideoInfoErrorResponse. Callers must subscribe to both event types
 * to learn the outcome.
 */
package com.solrotix.espnis.fetcher;

import android.content.Context;
import android.webkit.CookieManager;

import com.solrotix.espnis.AppConfig;
import com.solrotix.espnis.model.VideoInfoErrorResponse;
import com.solrotix.espnis.model.VideoInfoResponse;
import com.solrotix.espnis.utils.LogUtils;

import de.greenrobot.event.EventBus;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.LOGE;

public class VideoApiFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(VideoApiFetcher.class);

    // Video API Service
    protected VideoApiService mVideoApiService;

    // Request interceptor to set User-Agent header
    private final RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
        // Runs before each request made through this adapter, so every video call carries the
        // fixed User-Agent value below.
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Latam_Enterprise/1.3.0 (iPhone Simulator; iOS 8.1; Scale/2.00)");
        }
    };

    public VideoApiFetcher(Context context) {
        super(context);
    }

    /**
     * Builds the Retrofit service the first time it is needed, pointing at the configured base
     * URL, attaching the header interceptor and turning Retrofit logging off; later calls return
     * the stored instance.
     */
    private VideoApiService getApiService() {
        // Double check locking to initialize APIService
        if (mVideoApiService == null) {
            synchronized (VideoApiFetcher.class) {
                if (mVideoApiService == null) {
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(AppConfig.getEvaBaseApiUrl())
                            .setRequestInterceptor(mRequestInterceptor)
                            .setLogLevel(RestAdapter.LogLevel.NONE)
                            .build();
                    mVideoApiService = restAdapter.create(VideoApiService.class);
                }
            }
        }
        return mVideoApiService;
    }

    /**
     * Returns at once, because the network call runs later on a pool thread, so results arrive
     * only as EventBus events posted from that background thread.
     */
    public void fetchVideoInformation(final String videoId, final String webviewUrl) {
        LOGD(TAG, "Fetch Video Information");

        submitRequest(new FetcherWorker() {
            @Override
            public void doWork() {
                try {

                    VideoApiService videoApiService = getApiService();

                    if (videoApiService == null) {
                        LOGE(TAG, "Fetch Video Information: Service is null");
                        EventBus.getDefault().post(new VideoInfoErrorResponse());
                        return;
                    }

                    // Cookie header with the WebView's cookies for this URL
                    String cookie = CookieManager.getInstance().getCookie(webviewUrl);

                    // Blocking call; for example videoId "123" requests the endpoint's /123 path
                    // with the cookie string as the Cookie header, and network or parse failures
                    // are thrown into the catch below.
                    VideoInfoResponse response = videoApiService.getVideoInfo(videoId, cookie);

                    EventBus.getDefault().post(response);

                } catch (Exception ex) {
                    // Every failure in the worker, whatever its cause, becomes the same empty
                    // error event, so subscribers cannot tell causes apart.
                    LOGE(TAG, "Error Fetching Video Information", ex);
                    EventBus.getDefault().post(new VideoInfoErrorResponse());
                }
            }
        });
    }

    public interface VideoApiService {

        /**
         * The path is the video id placed directly under the configured endpoint.
         */
        @GET("/{videoId}")
        VideoInfoResponse getVideoInfo(@Path("videoId") String videoId, @Header("Cookie") String cookie);
    }

}
