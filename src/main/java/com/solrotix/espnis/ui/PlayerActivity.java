package com.solrotix.espnis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrotix.espnis.R;
import com.solrotix.espnis.analytics.VideoPlayerTracker;
import com.solrotix.espnis.fetcher.VideoApiFetcher;
import com.solrotix.espnis.model.VideoInfoErrorResponse;
import com.solrotix.espnis.model.VideoInfoResponse;
import com.solrotix.espnis.player.PlayerEventListener;
import com.solrotix.espnis.player.event.VideoBufferStartEventProcessor;
import com.solrotix.espnis.player.event.VideoBufferStopEventProcessor;
import com.solrotix.espnis.player.event.VideoCodecNotSupportedEventProcessor;
import com.solrotix.espnis.player.event.VideoCompleteEventProcessor;
import com.solrotix.espnis.player.event.VideoCustomerTagEventProcessor;
import com.solrotix.espnis.player.event.VideoErrorEventProcessor;
import com.solrotix.espnis.player.event.VideoOpenedEventProcessor;
import com.solrotix.espnis.player.event.VideoRenderStartEventProcessor;
import com.solrotix.espnis.player.event.VideoSizeChangedEventProcessor;
import com.solrotix.espnis.player.event.VideoStreamingInfoEventProcessor;
import com.solrotix.espnis.player.event.VideoStreamingWarningEventProcessor;
import com.solrotix.espnis.player.event.VisualOnEventProcessor;
import com.solrotix.espnis.utils.NetworkUtils;
import com.solrotix.espnis.utils.PlayerUtils;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.LOGE;
import static com.solrotix.espnis.utils.LogUtils.LOGW;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

/**
 * Plays video given video url. The video url carries the video id as its "videoId" query parameter.
 */
public class PlayerActivity extends FragmentActivity implements PlayerEventListener,
        ErrorMessageDialogFragment.ErrorMessageDialogListener,
        AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = makeLogTag(PlayerActivity.class);
    private static final String TAG_VIDEO_ERROR = TAG + "-video-error";
    public static final String EXTRA_VIDEO_URI = "extra_video_url";
    public static final String EXTRA_WEBVIEW_URL = "extra_webview_url";
    private static final int WHAT_HIDE_SYSTEM_UI = 1;
    private static final int WHAT_UPDATE_VIDEO_POSITION = 2;
    private static final int WHAT_FIVE_MINUTE_MILESTONE = 3;
    /**
     * 5000 ms is the normal delay before the bars auto-hide.
     */
    private static final int VIDEO_CONTROL_HIDE_DELAY = 5000;
    /**
     * 600 ms is the short delay used after a partial hide.
     */
    private static final int VIDEO_CONTROL_HIDE_SHORT_DELAY = 600;
    private static final String TIME_FORMAT_SHORT = "%02d:%02d";
    private static final String TIME_FORMAT_LONG = "%02d:%02d:%02d";
    /**
     * 5 minutes is 300000 ms.
     */
    private static final long FIVE_MINUTE_MILESTONE_DELAY = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
    private static final float VOLUME_REDUCED = 0.1f;
    private static final float VOLUME_FULL = 1.0f;
    private static final int BIT_RATE_WIFI = 2200000;
    private static final int BIT_RATE_CELLULAR = 1000000;
    private static final String QUERY_PARAM_VIDEO_ID = "videoId";
    private static final int DEFAULT_VIDEO_SCREEN_SIZE = -1;
    /**
     * One static map is shared by all instances. Audio and video buffering events share one start
     * processor and one stop processor. All failure events share one error processor. Event ids
     * with no entry are logged and ignored.
     */
    private static Map<VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID, VisualOnEventProcessor> sPlayerEventProcessors = new HashMap<>();
    static {
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, new VideoOpenedEventProcessor());

        VideoBufferStartEventProcessor videoBufferStartEventProcessor = new VideoBufferStartEventProcessor();
        VideoBufferStopEventProcessor videoBufferStopEventProcessor = new VideoBufferStopEventProcessor();
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER, videoBufferStartEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER, videoBufferStopEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, videoBufferStartEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, videoBufferStopEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, new VideoRenderStartEventProcessor());

        VideoErrorEventProcessor videoErrorEventProcessor = new VideoErrorEventProcessor();
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_TIMEOUT, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_LOSS, videoErrorEventProcessor);
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL, videoErrorEventProcessor);

        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, new VideoCompleteEventProcessor());
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED, new VideoSizeChangedEventProcessor());
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, new VideoStreamingInfoEventProcessor());
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, new VideoStreamingWarningEventProcessor());
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, new VideoCustomerTagEventProcessor());
        sPlayerEventProcessors.put(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT, new VideoCodecNotSupportedEventProcessor());
    }

    private final NoisyAudioReceiver mNoisyAudioReceiver = new NoisyAudioReceiver(this);
    private final IntentFilter mNoisyAudioIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private boolean mResumeVideo;
    private VOCommonPlayer mVoPlayer;
    private VOCommonPlayerListener mVoPlayerListener = new PlayerListener();
    private String mVideoUrl;
    private boolean mVideoStarted = false;
    private int mVideoScreenWidth = DEFAULT_VIDEO_SCREEN_SIZE;
    private int mVideoScreenHeight = DEFAULT_VIDEO_SCREEN_SIZE;
    private View mDecorView;
    /**
     * The tracker reports this Wi-Fi value until onBitRateChanged first runs, even when the
     * initial bitrate was set for cellular.
     */
    private int mCurrentBitRate = BIT_RATE_WIFI;
    private long mLastBeaconFiredTime = -1;
    private VideoPlayerTracker mVideoPlayerTracker;
    private String mWebViewUrl;
    private SurfaceView mPlayerSurfaceView;
    private boolean mSurfaceCreated = false;
    private final SurfaceHolder.Callback mPlayerSurfaceHolderCallback = new PlayerSurfaceHolderCallback();
    private final Handler mVideoPlayerHandler = new VideoPlayerHandler(this);
    private RelativeLayout mVideoControls;
    private ImageView mPlayPauseButton;
    private ImageView mLiveImageView;
    private SeekBar mSeekBar;
    private ScheduledExecutorService mUpdateService;
    private boolean mVideoDurationHasHours = false;
    private TextView mPositionTextView;
    private TextView mDurationTextView;
    private long mSeekInMilliSeconds = 0;
    private View mPositionControlsView;
    private View mPlayerContainer;
    private String mVideoId;
    private VideoApiFetcher mVideoApiFetcher;
    private ProgressBar mLoadingIndicator;

    private int mVideoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
    private int mAudioDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
    /**
     * Once set, this stays true for the rest of the activity's life.
     */
    private boolean mOnlySwDecoder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mLoadingIndicator = (ProgressBar)findViewById(R.id.loadingIndicator);
        mDecorView = getWindow().getDecorView();
        mVideoControls = (RelativeLayout)findViewById(R.id.videoControls);
        mPlayPauseButton = (ImageView)findViewById(R.id.playPauseButton);
        mLiveImageView = (ImageView)findViewById(R.id.liveText);
        mSeekBar = (SeekBar)findViewById(R.id.seekBar);
        mPositionTextView = (TextView)findViewById(R.id.videoPosition);
        mDurationTextView = (TextView)findViewById(R.id.videoDuration);
        mPositionControlsView = findViewById(R.id.positionControls);
        mPlayerContainer = findViewById(R.id.player_activity_container);
        mPlayerSurfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        mPlayerSurfaceView.getHolder().addCallback(mPlayerSurfaceHolderCallback);
        // Hide the system controls.
        hideSystemUI();
        // Initialize the video controls.
        initializeVideoControls();
        // Read the video uri and webview url from the intent.
        Uri videoUri = getIntent().getParcelableExtra(EXTRA_VIDEO_URI);
        // The intent must carry EXTRA_VIDEO_URI as a Uri; there is no fallback when it is absent.
        mVideoUrl = videoUri.toString();
        mWebViewUrl = getIntent().getStringExtra(EXTRA_WEBVIEW_URL);
        // This is null when the query parameter is absent, and it is passed to the fetcher as is.
        mVideoId = videoUri.getQueryParameter(QUERY_PARAM_VIDEO_ID);
        // Keep the screen on while the video is playing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reset the window pixel format for the SurfaceView.
        getWindow().setFormat(PixelFormat.UNKNOWN);
        // Copy the player files to the user directory.
        PlayerUtils.copyfile(this, "voVidDec.dat", "voVidDec.dat");
        PlayerUtils.copyfile(this, "cap.xml", "cap.xml");
        // Initialize the VideoApiFetcher which is used to get Video Details.
        mVideoApiFetcher = new VideoApiFetcher(this);
    }

    @Override
    protected void onResume() {
        LOGD(TAG, "onResume");
        super.onResume();
        // Register for library bus.
        EventBus.getDefault().register(this);
        // Make sure to collect app data.
        com.adobe.mobile.Config.collectLifecycleData(this);
        // Request audio focus.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int requestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A refused focus request shows the error dialog. Its response handler stops playback and
        // finishes the activity.
        if(requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Show video error.
            ErrorMessageDialogFragment.newInstance(getString(R.string.video_playback_error)).show(getSupportFragmentManager(), TAG_VIDEO_ERROR);
        }
        // Monitor for Audio Noisy Broadcasts.
        registerReceiver(mNoisyAudioReceiver, mNoisyAudioIntentFilter);

        // Update boolean if a video player was already created. A surface kept through the pause
        // gets no surfaceCreated, so the player resumes on it here.
        if(mVoPlayer != null) {
            mResumeVideo = true;
            if(mSurfaceCreated) {
                mVoPlayer.resume(mPlayerSurfaceView);
                mResumeVideo = false;
            }
        }
    }

    @Override
    protected void onPause() {
        LOGD(TAG, "onPause");
        super.onPause();
        // Unregister for library bus.
        EventBus.getDefault().unregister(this);
        // Pause collecting OmniTure data.
        com.adobe.mobile.Config.pauseCollectingLifecycleData();
        // Abandon audio focus.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        // Stop monitoring for Noisy Audio Broadcasts.
        unregisterReceiver(mNoisyAudioReceiver);
        // Suspend the video playback (not stopped since we may need to resume playback).
        if(mVoPlayer != null) {
            mResumeVideo = true;
            mVoPlayer.suspend(false);
        }
        // Clear any pending messages.
        mVideoPlayerHandler.removeCallbacksAndMessages(null);
        // Hide the video controls (may show them when resumed).
        mVideoControls.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        LOGD(TAG, "onStop");
        super.onStop();
        // The activity always stops playback and finishes once it is stopped, so a player never
        // survives onStop.
        stopVideoPlayback(false);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOGD(TAG, "onConfigurationChanged");
        // The surface is resized before the superclass handles the new configuration.
        updateScreenSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LOGD(TAG, "onWindowFocusChanged: " + hasFocus);
        // Auto-hide starts only once rendering has begun. Losing focus cancels any hide that is
        // pending.
        if(hasFocus && mVideoStarted) {
            delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
        } else {
            // Clear any pending hide ui messages.
            mVideoPlayerHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
        }
    }

    private void updateScreenSize() {
        LOGD(TAG, "updateScreenSize: " + mVideoScreenWidth + " - " + mVideoScreenHeight);
        // Get the scaled screen size.
        int scaledWidth = PlayerUtils.getRealDisplayWidth(this);
        int scaledHeight;
        // The -1 sentinel in both fields means no video size has been reported yet, so the surface
        // takes the full display height. If only one field is -1, the ratio branch is taken.
        if (mVideoScreenWidth == DEFAULT_VIDEO_SCREEN_SIZE && mVideoScreenHeight == DEFAULT_VIDEO_SCREEN_SIZE) {
            scaledHeight = PlayerUtils.getRealDisplayHeight(this);
        } else {
            // Integer math keeps the video's aspect ratio at the full display width, and the
            // multiply runs before the divide so the ratio is not truncated to zero. Example: a
            // 640x360 video on a 1920-wide display gives 360 * 1920 / 640 = 1080.
            scaledHeight = (mVideoScreenHeight * scaledWidth / mVideoScreenWidth);
        }

        LOGD(TAG, "updateScreenSize: Adjusted Values: " + scaledWidth + " - " + scaledHeight);
        ViewGroup.LayoutParams params = mPlayerSurfaceView.getLayoutParams();
        params.width = scaledWidth;
        params.height = scaledHeight;
        mPlayerSurfaceView.setLayoutParams(params);

        // Update the player with the scaled size.
        if(mVoPlayer != null) {
            mVoPlayer.setViewSize(scaledWidth, scaledHeight);
        }
    }

    private void initializeVideoControls() {
        LOGD(TAG, "initializeVideoControls");
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mVoPlayer != null) {
                    // Taps in any state other than PAUSED or PLAYING are only logged.
                    if(mVoPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                        LOGD(TAG, "Playing Video");
                        if(mVideoPlayerTracker != null) {
                            mVideoPlayerTracker.trackVideoPlay();
                        }
                        mVoPlayer.start();
                        // Update the play/pause icon to pause.
                        mPlayPauseButton.setImageResource(R.drawable.ic_video_pause);
                        // Hide the system ui after a few seconds.
                        delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
                    } else if(mVoPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
                        LOGD(TAG, "Pausing Video");
                        if(mVideoPlayerTracker != null) {
                            mVideoPlayerTracker.trackVideoPause();
                        }
                        pauseVideoPlayback();
                    } else {
                        LOGW(TAG, "Play/Pause Button Clicked in Unknown State: " + mVoPlayer.getPlayerStatus());
                    }
                }
            }
        });
        // Create a GestureDetector to handle showing/hiding video controls.
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LOGD(TAG, "onSingleTapUp: " + mDecorView.getSystemUiVisibility());
                // Check if the system ui is currently visible (navigation not hidden).
                boolean systemUIVisible =((mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
                if(systemUIVisible) {
                    LOGD(TAG, "onSingleTapUp: Hiding System UI");
                    hideSystemUI();
                } else {
                    LOGD(TAG, "onSingleTapUp: Showing System UI");
                    showSystemUI();
                }
                // Returning true consumes the tap.
                return true;
            }
        });
        mPlayerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOGD(TAG, "onTouch");
                return tapDetector.onTouchEvent(event);
            }
        });
        // Monitor for system ui visibility changes.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LOGD(TAG, "onSystemUiVisibilityChange: " + visibility);
                // Check if the navigation is visible (not hidden).
                boolean visible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                // Only the fullscreen flag being set means the system ui was only partly hidden.
                boolean hiding = visibility == View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && hiding) {
                // Logic for Partly Visible System UI
                    LOGD(TAG, "onSystemUiVisibilityChange: Partly Visible...");
                    // Fix the partial hide since we do still want system ui hidden.
                    mDecorView.dispatchSystemUiVisibilityChanged(getSystemVisibilityFlags());
                    // Have the system ui fade away (but still over the video).
                    delayHideSystemUI(VIDEO_CONTROL_HIDE_SHORT_DELAY);
                } else {
                // Normal Logic for Visible (fade controls in/out).
                    mVideoControls.animate().alpha(visible ? 1.0f : 0.0f);
                    // Only reset video control hiding if the system ui is visible.
                    if(visible) {
                        // Hide the system ui while video is playing after a few seconds.
                        delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
                    }
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    private void updateVideoControls() {
        LOGD(TAG, "updateVideoControls");
        if(mVoPlayer != null) {
            if(mVoPlayer.isLiveStreaming()) {
                // We have a Live TV stream, so lets hide the position controls and show LIVE indicator.
                mPositionControlsView.setVisibility(View.GONE);
            } else {
                // We have a VOD stream, so lets hide the Live indicator and show the video controls.
                mLiveImageView.setVisibility(View.GONE);
                // Get the video duration in human readable format.
                // Some videos do not have hours so we must handle that.
                mVideoDurationHasHours = TimeUnit.MILLISECONDS.toHours(mVoPlayer.getDuration()) > 0;
                mDurationTextView.setText(getFormattedTime(mVoPlayer.getDuration()));
                mPositionTextView.setText(getFormattedTime(mVoPlayer.getPosition()));
                // Update SeekBar to position of video.
                mSeekBar.setMax((int) mVoPlayer.getDuration());
            }
        }
    }

    private void updateSeekBarPosition() {
        LOGD(TAG, "updateSeekBarPosition");
        if(mVoPlayer != null) {
            mSeekBar.setProgress((int) mVoPlayer.getPosition());
        }
    }

    private String getFormattedTime(long milliTime) {
        LOGD(TAG, "getFormattedTime");
        long hours = TimeUnit.MILLISECONDS.toHours(milliTime);
        // The remainders drop the whole hours and whole minutes already counted. Example:
        // 3,725,000 ms gives 1 h, 62 % 60 = 2 min, 3725 % 60 = 5 s.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliTime) % TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliTime) % TimeUnit.MINUTES.toSeconds(1);
        return mVideoDurationHasHours ? String.format(TIME_FORMAT_LONG, hours, minutes, seconds) : String.format(TIME_FORMAT_SHORT, minutes, seconds);
    }

    private int getSystemVisibilityFlags() {
        // Logic for hiding the system ui (APIs not available before JellyBean).
        int systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        return systemUiVisibilityFlags;
    }

    private void hideSystemUI() {
        LOGD(TAG, "hideSystemUI");
        mDecorView.setSystemUiVisibility(getSystemVisibilityFlags());
    }

    private void showSystemUI() {
        LOGD(TAG, "showSystemUI");
        // Logic for showing System UI that will persist (APIs not available before JellyBean).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void delayHideSystemUI(int delayTime) {
        LOGD(TAG, "delayHideSystemUI");
        // Clearing first keeps at most one hide pending, so each call restarts the countdown.
        mVideoPlayerHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
        mVideoPlayerHandler.sendEmptyMessageDelayed(WHAT_HIDE_SYSTEM_UI, delayTime);
    }

    private void initializeVideoPlayer() {
        LOGD(TAG, "initializeVideoPlayer");
        // Create the VisualOn Video Player.
        mVoPlayer = new VOCommonPlayerImpl();
        VOOSMPType.VO_OSMP_PLAYER_ENGINE engine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        String libPath = PlayerUtils.getUserPath(PlayerActivity.this) + File.separator + "lib" + File.separator;
        VOOSMPInitParam param = new VOOSMPInitParam();
        param.setContext(this);
        param.setLibraryPath(libPath);
        mVoPlayer.init(engine, param);
        mVoPlayer.setView(mPlayerSurfaceView);
        updateScreenSize();
        mVoPlayer.setOnEventListener(mVoPlayerListener);
        // Set the Device Capability for DRM.
        String capFile = PlayerUtils.getUserPath(PlayerActivity.this) + File.separator + "cap.xml";
        mVoPlayer.setDeviceCapabilityByFile(capFile);
        // VisualOn DRM (enabled with flag).
        mVoPlayer.setDRMAdapter("libvoDRMCommonAES128.so", true);
        // Supply DRM License.
        mVoPlayer.setLicenseContent(PlayerUtils.getFileContents(this, "voVidDec.dat"));
        // Set the initial bitrate.
        if(NetworkUtils.wifiConnected(this)) {
            mVoPlayer.setInitialBitrate(BIT_RATE_WIFI);
        } else {
            mVoPlayer.setInitialBitrate(BIT_RATE_CELLULAR);
        }
        mVoPlayer.enableVOAdaptivePlayback(true);
    }

    private void startVideoPlayback() {
        LOGD(TAG, "startVideoPlayback");

        // Check if we support Video Decoder Auto Selection, but only if
        // we have not determined that only software decoders will work.
        Window window = getWindow();
        // Hardware auto-selection needs all of these: no earlier codec failure, a
        // hardware-accelerated window, and API 17 or later. Otherwise the software decoders set at
        // field init or by onCodecNotSupported stay in use.
        if(!mOnlySwDecoder && window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LOGD(TAG, "startVideoPlayback: Auto Selecting Video Decoder");
            mVideoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
            mAudioDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();
        }

        // Start the video.
        VOOSMPOpenParam openParam = new VOOSMPOpenParam();
        // The video and audio decoder type values are ORed into a single decoder-type argument.
        openParam.setDecoderType(mVideoDecoder | mAudioDecoder);
        // The open is asynchronous. Playback starts in onVideoOpened, which runs when the
        // OPEN_FINISHED event reaches VideoOpenedEventProcessor, and not here.
        mVoPlayer.open(mVideoUrl, VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, openParam);
    }

    private void stopVideoPlayback(boolean completed) {
        LOGD(TAG, "stopVideoPlayback");
        // If the video stopped before completing, then fire off the appropriate tracking pixels.
        if(mLastBeaconFiredTime != -1 && mVoPlayer != null && mVideoPlayerTracker != null && !completed) {
            // Video did not complete, but ended somehow (we assume user initiated for now).
            mVideoPlayerTracker.trackEventStop(mCurrentBitRate, getTimeSpent());
        }
        if(mVoPlayer != null) {
            // Stop, close and destroy run in that order. Nulling the field afterwards is what
            // every other mVoPlayer null check relies on.
            mVoPlayer.stop();
            mVoPlayer.close();
            mVoPlayer.destroy();
            mVoPlayer = null;
        }
        // If the updater is still running, lets shut it down.
        if(mUpdateService != null && !mUpdateService.isShutdown()) {
            // shutdownNow also cancels the periodic position updates.
            mUpdateService.shutdownNow();
        }
    }

    private void startUpUpdateService() {
        LOGD(TAG, "startUpUpdateService");
        // Start up the video position tracking update handler.
        if(mVoPlayer != null && !mVoPlayer.isLiveStreaming()) {
            // Only one update executor runs at a time; any earlier one is shut down before the new
            // one starts.
            if(mUpdateService != null && !mUpdateService.isShutdown()) {
                LOGD(TAG, "startUpUpdateService: Shutting Down Previous Update Service");
                mUpdateService.shutdownNow();
            }
            LOGD(TAG, "startUpUpdateService: Starting New Update Service");
            mUpdateService = Executors.newSingleThreadScheduledExecutor();
            // The worker thread only posts WHAT_UPDATE_VIDEO_POSITION. The SeekBar is updated by
            // the handler, created on the main thread, after a 100 ms first delay and then every
            // 1000 ms.
            mUpdateService.scheduleAtFixedRate(new UpdateRunnable(mVideoPlayerHandler), 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void pauseVideoPlayback() {
        LOGD(TAG, "pauseVideoPlayback");
        // Pause acts only from the PLAYING state. It cancels the pending hide and shows the bars
        // so the controls stay up while paused.
        if(mVoPlayer != null && mVoPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mVoPlayer.pause();
            // Update the play/pause icon to play.
            mPlayPauseButton.setImageResource(R.drawable.ic_video_play);
            // Clear any pending hide ui messages.
            mVideoPlayerHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
            // Show the system status bar since paused.
            showSystemUI();
        }
    }

    /**
     * With firedManually false, as at render start, this only records the time and schedules the
     * first beacon. Each WHAT_FIVE_MINUTE_MILESTONE message calls back with true, which reports
     * and then reschedules, so beacons repeat every five minutes.
     */
    private void initiateMilestoneTracking(boolean firedManually) {
        LOGD(TAG, "initiateMilestoneTracking");
        // Fire the video milestone using Video Player Tracker.
        if(mVideoPlayerTracker != null && firedManually) {
            mVideoPlayerTracker.trackFiveMinMilestone(mCurrentBitRate, getTimeSpent());
        }
        // Always keep track of when the last beacon was fired.
        mLastBeaconFiredTime = System.nanoTime();
        // Schedule the next 5 min beacon.
        mVideoPlayerHandler.sendEmptyMessageDelayed(WHAT_FIVE_MINUTE_MILESTONE, FIVE_MINUTE_MILESTONE_DELAY);
    }

    private void handleAudioNoisy() {
        LOGD(TAG, "handleAudioNoisy");
        // Pause the video playback due to a Noisy Audio condition.
        pauseVideoPlayback();
    }

    // ------------------------------------------------------------------------ //
    // ------------------ PlayerEventListener Callbacks ----------------------- //
    // ------------------------------------------------------------------------ //

    @Override
    public void onVideoOpened() {
        LOGD(TAG, "onVideoOpened");
        // If the seekPosition was specified, set the player's position.
        if (mSeekInMilliSeconds > 0 && !mVoPlayer.isLiveStreaming()) {
            mVoPlayer.setPosition(mSeekInMilliSeconds);
        }
        mVoPlayer.start();
    }

    @Override
    public void onBufferingStart() {
        LOGD(TAG, "onBufferingStart");
        mLoadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingStop() {
        LOGD(TAG, "onBufferingStop");
        mLoadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onVideoError() {
        LOGE(TAG, "onVideoError");
        // Show video error.
        ErrorMessageDialogFragment.newInstance(getString(R.string.video_playback_error)).show(getSupportFragmentManager(), TAG_VIDEO_ERROR);
    }

    @Override
    public void onVideoComplete() {
        LOGD(TAG, "onVideoComplete");
        // The tracker reports completion first. stopVideoPlayback(true) then skips the stop
        // beacon.
        if(mVideoPlayerTracker != null) {
            mVideoPlayerTracker.trackShowComplete(mCurrentBitRate, getTimeSpent());
        }
        // As video has now completed, lets finish closing down the player.
        stopVideoPlayback(true);
        finish();
    }

    @Override
    public void onVideoSizeChange(int videoWidth, int videoHeight) {
        LOGD(TAG, "onVideoSizeChange: " + videoWidth + " - " + videoHeight);
        mVideoScreenWidth = videoWidth;
        mVideoScreenHeight = videoHeight;
        updateScreenSize();
    }

    @Override
    public void onVideoRenderStart() {
        LOGD(TAG, "onVideoRenderStart");
        if(mVideoPlayerTracker != null) {
            mVideoPlayerTracker.trackVideoStart(mCurrentBitRate);
        }
        // Update the videos controls.
        mVideoControls.setVisibility(View.VISIBLE);
        // Update the pause icon (state changed automatically via VOCommonPlayer).
        mPlayPauseButton.setImageResource(R.drawable.ic_video_pause);
        // Update the video seek bar.
        updateVideoControls();
        // Set that the video has started (some video hiding features should now be enabled).
        mVideoStarted = true;
        // Start up the update service (for the position and video controls).
        startUpUpdateService();
        // Update the five minute milestone information so we know when to fire off our five minute beacon,
        // but do not actually fire it off at this point.
        initiateMilestoneTracking(false);
        // Hide the system ui after a few seconds.
        delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
    }

    @Override
    public void onMessageDialogResponse() {
        LOGD(TAG, "onMessageDialogResponse");
        stopVideoPlayback(false);
        finish();
    }

    @Override
    public void onBitRateChanged(int bitRate) {
        LOGD(TAG, "onBitRateChanged: " + bitRate);
        mCurrentBitRate = bitRate;
    }

    @Override
    public void onMetaDataReceived(byte[] data) {
        LOGD(TAG, "onMetaDataReceived");
        // Try to determine if an Ad is playing.
        String adId = PlayerUtils.extractAdId(data);
        // If we have a valid Ad ID, then let the tracker know.
        if(!TextUtils.isEmpty(adId) && mVideoPlayerTracker != null) {
            mVideoPlayerTracker.trackAdStart(adId);
        }
    }

    @Override
    public void onCodecNotSupported() {
        LOGD(TAG, "onCodecNotSupported");
        // Recovery for an unsupported codec. The current player is torn down, software decoders
        // are forced, and a new player is built and reopened. mOnlySwDecoder keeps
        // startVideoPlayback from switching back to hardware. The saved seek offset is applied
        // again on open.
        stopVideoPlayback(false);
        // If we make it here, do not allow hardware decoding for the remainder of the player's lifetime.
        // Updates will be made to live with SW decoding only.
        mOnlySwDecoder = true;
        mVideoDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        mAudioDecoder = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        initializeVideoPlayer();
        startVideoPlayback();
    }

    // ------------------------------------------------------------------------ //
    // ---------------- AudioManager.OnAudioFocusChangeListener --------------- //
    // ------------------------------------------------------------------------ //

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LOGD(TAG, "Audio Focus: Gain");
                // Resume playback.
                if(mVoPlayer != null) {
                    // On regaining focus, a paused player is restarted, and the volume always
                    // returns to full after any ducking.
                    if(mVoPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                        mVoPlayer.start();
                    }
                    mVoPlayer.setVolume(VOLUME_FULL);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LOGD(TAG, "Audio Focus: Loss");
                // Stop the video playback to be safe.
                stopVideoPlayback(false);
                // Finish the activity so media resources are released.
                finish();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LOGD(TAG, "Audio Focus: Loss Transient");
                // Pause playback.
                pauseVideoPlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LOGD(TAG, "Audio Focus: Loss Transient Can Duck");
                // Lower the current media volume.
                if(mVoPlayer != null) {
                    // Ducking lowers the player volume to 0.1 until focus is gained again.
                    mVoPlayer.setVolume(VOLUME_REDUCED);
                }
                break;
        }
    }

    // Time since the last beacon was fired, in minutes.
    private String getTimeSpent() {
        String timeSpent;
        // -1 means milestone tracking has not started, so the time spent is reported as "0".
        if(mLastBeaconFiredTime == -1) {
            timeSpent = "0";
        } else {
            // TimeUnit.convert truncates to whole seconds before the minute division. Example:
            // 100.9 s becomes 100 s, formatted as "1.6667"; 150 s gives "2.5". Locale.US keeps '.'
            // as the decimal separator whatever the device locale is.
            double seconds = TimeUnit.SECONDS.convert(System.nanoTime() - mLastBeaconFiredTime, TimeUnit.NANOSECONDS);
            timeSpent = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US)).format(seconds / 60.0);
        }
        return timeSpent;
    }

    // ------------------------------------------------------------------------ //
    // --------------------- VideoInfoResponse Callbacks ---------------------- //
    // ------------------------------------------------------------------------ //

    // Called by the EventBus.
    public void onEventMainThread(VideoInfoResponse videoInfoResponse) {
        // Now that we have the video info, lets used it to update their value in omniture.
        LOGD(TAG, "Received Video Info Response");
        // The tracker exists only after a successful info response. On the error path it stays
        // null and every tracking call is skipped.
        mVideoPlayerTracker = new VideoPlayerTracker(this, videoInfoResponse, mWebViewUrl);
        // If a seekInSeconds value was returned, lets save it for certain types of streams.
        mSeekInMilliSeconds = TimeUnit.MILLISECONDS.convert(videoInfoResponse.seekInSeconds, TimeUnit.SECONDS);
        initializeVideoPlayer();
        startVideoPlayback();
    }

    public void onEventMainThread(VideoInfoErrorResponse videoInfoErrorResponse) {
        // If we are not able to fetch the video details from the intent uri, lets at least let the video play.
        LOGE(TAG, "Error Fetching Video Info Response");
        initializeVideoPlayer();
        startVideoPlayback();
    }

    /**
     * This holds only a weak reference, so the registered receiver does not keep a finished
     * activity alive.
     */
    private static class NoisyAudioReceiver extends BroadcastReceiver {
        private WeakReference<PlayerActivity> mPlayerActivityRef;

        public NoisyAudioReceiver(PlayerActivity playerActivity) {
            mPlayerActivityRef = new WeakReference<>(playerActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGD(TAG, "Received Noisy Broadcast");
            PlayerActivity playerActivity = mPlayerActivityRef.get();
            if(playerActivity != null) {
                playerActivity.handleAudioNoisy();
            }
        }
    }

    /**
     * This holds only a weak reference to the activity. Messages that arrive after the activity is
     * gone are dropped.
     */
    private static class VideoPlayerHandler extends Handler {
        private WeakReference<PlayerActivity> mPlayerActivityRef;

        public VideoPlayerHandler(PlayerActivity playerActivity) {
            mPlayerActivityRef = new WeakReference<>(playerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerActivity playerActivity = mPlayerActivityRef.get();
            switch (msg.what) {
                case WHAT_HIDE_SYSTEM_UI: {
                    if(playerActivity != null) {
                        LOGD(TAG, "Message Received: Hide System UI");
                        playerActivity.hideSystemUI();
                    }
                    break;
                }
                case WHAT_UPDATE_VIDEO_POSITION: {
                    if(playerActivity != null) {
                        LOGD(TAG, "Message Received: Update Video Position");
                        playerActivity.updateSeekBarPosition();
                    }
                    break;
                }
                case WHAT_FIVE_MINUTE_MILESTONE: {
                    if(playerActivity != null) {
                        LOGD(TAG, "Message Received: Five Minute Milestone");
                        playerActivity.initiateMilestoneTracking(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * This holds only a weak reference to the handler, so the executor thread does not keep the
     * activity's handler alive.
     */
    private static class UpdateRunnable implements Runnable {
        private WeakReference<Handler> mHandlerRef;

        public UpdateRunnable(Handler handler) {
            mHandlerRef = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            LOGD(TAG, "UpdateRunnable: Run");
            Handler handler = mHandlerRef.get();
            if(handler != null) {
                handler.sendEmptyMessage(PlayerActivity.WHAT_UPDATE_VIDEO_POSITION);
            }
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LOGD(TAG, "onProgressChanged");
            mPositionTextView.setText(getFormattedTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LOGD(TAG, "onStartTrackingTouch");
            // Track that the video was scrubbed.
            if(mVideoPlayerTracker != null) {
                mVideoPlayerTracker.trackVideoScrub();
            }
            // Clear any pending hide system ui messages.
            mVideoPlayerHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
            // Stop the update service since scrubbing.
            mUpdateService.shutdownNow();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LOGD(TAG, "onStopTrackingTouch");
            // Only set the position if the player is available, else ignore.
            if(mVoPlayer != null) {
                // Seek to the new video position.
                mVoPlayer.setPosition(seekBar.getProgress());
                // Start the update service again since done scrubbing.
                startUpUpdateService();
                // Hide the system ui after a few seconds.
                delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
            }
        }
    }

    private class PlayerListener implements VOCommonPlayerListener {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object obj) {
            VisualOnEventProcessor eventProcessor = sPlayerEventProcessors.get(eventId);
            if(eventProcessor != null) {
                LOGD(TAG, "onVOEvent: Processing Event: " + eventProcessor.getClass().getSimpleName());
                eventProcessor.processVisualOnEvent(PlayerActivity.this, param1, param2, obj);
            } else {
                LOGD(TAG, "onVOEvent: Not Processing Event: " + eventId);
            }
            // Every async event gets ERR_NONE back, whether it was processed or not.
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID syncEventId, int param1, int param2, Object obj) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }

    private class PlayerSurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LOGD(TAG, "Surface Changed: " + width + " - " + height);
            // The player is told the surface change is complete only if a player exists.
            if(mVoPlayer != null) {
                mVoPlayer.setSurfaceChangeFinished();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LOGD(TAG, "Surface Created");
            mSurfaceCreated = true;
            // Check if the player was previously created and if we should resume the video.
            if(mVoPlayer != null && mResumeVideo) {
                // Resume the video player since the view was recreated.
                mVoPlayer.resume(mPlayerSurfaceView);
                mResumeVideo = false;
            } else {
                // Fetch the video information based on the video id.
                mVideoApiFetcher.fetchVideoInformation(mVideoId, mWebViewUrl);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LOGD(TAG, "Surface Destroyed");
            mSurfaceCreated = false;
            if(mVoPlayer != null) {
                // The view is detached from the player while the surface is gone. resume()
                // attaches it again in surfaceCreated.
                mVoPlayer.setView(null);
            }
        }
    }
}
