/*
 * Stand-in for the video player SDK's player (the SDK is a renderer that no registry serves). It
 * decodes and draws nothing: it reads the HLS media playlist it is given, keeps the play clock
 * and reports the events that follow from them (open finished or failed, render start, play
 * complete) to the listener on the main thread. Events that only a decoder or the stream's
 * packets raise are never made up. Licence and DRM settings are taken and not judged.
 */
package com.visualon.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOCommonPlayerImpl implements VOCommonPlayer {

    private static final Pattern EXTINF = Pattern.compile("^#EXTINF:\\s*([0-9.]+)", Pattern.MULTILINE);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor();
    private VOCommonPlayerListener mListener;
    private float mVolume = 1.0f;
    private VO_OSMP_STATUS mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
    /** Bumped by every open and stop, so results and events of an earlier one are dropped. */
    private int mGeneration;
    private boolean mOpened;
    private boolean mLive;
    private long mDuration;
    /** Position in ms when the clock last stopped or was set; the clock runs from mClockStart. */
    private long mPosition;
    private long mClockStart;
    private boolean mRenderStarted;
    private boolean mPlayOnResume;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0);
        }
    };

    @Override
    public void init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam) {
    }

    @Override
    public void setView(View view) {
    }

    @Override
    public void setViewSize(int width, int height) {
    }

    @Override
    public void setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setDeviceCapabilityByFile(String fileName) {
    }

    @Override
    public void setDRMAdapter(String adapterName, boolean isLibraryName) {
    }

    @Override
    public void setLicenseContent(byte[] licenseContent) {
    }

    @Override
    public void setInitialBitrate(int bitrate) {
    }

    @Override
    public void enableVOAdaptivePlayback(boolean enable) {
    }

    /** Reads the playlist off the main thread and reports the outcome on it. */
    @Override
    public void open(final String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam) {
        stop();
        final int generation = mGeneration;
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                String playlist = null;
                try {
                    playlist = download(url);
                } catch (IOException e) {
                    // Reported below as a failed download.
                }
                final String body = playlist;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mGeneration) {
                            opened(body);
                        }
                    }
                });
            }
        });
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void opened(String playlist) {
        if (playlist == null) {
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL, 0);
        } else if (!playlist.startsWith("#EXTM3U")) {
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, 0);
        } else {
            double seconds = 0;
            Matcher segment = EXTINF.matcher(playlist);
            while (segment.find()) {
                seconds += Double.parseDouble(segment.group(1));
            }
            mDuration = Math.round(seconds * 1000);
            mLive = !playlist.contains("#EXT-X-ENDLIST");
            mOpened = true;
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue());
        }
    }

    private void report(VO_OSMP_CB_EVENT_ID eventId, int param1) {
        if (mListener != null) {
            mListener.onVOEvent(eventId, param1, 0, null);
        }
    }

    @Override
    public void start() {
        if (!mOpened || mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return;
        }
        mClockStart = SystemClock.elapsedRealtime();
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        scheduleCompletion();
        if (!mRenderStarted) {
            mRenderStarted = true;
            final int generation = mGeneration;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (generation == mGeneration) {
                        report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0);
                    }
                }
            });
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (!mLive && mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - getPosition()));
        }
    }

    @Override
    public void pause() {
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mPosition = getPosition();
            mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    @Override
    public void stop() {
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        mPosition = 0;
        mRenderStarted = false;
    }

    @Override
    public void close() {
        stop();
        mOpened = false;
    }

    @Override
    public void destroy() {
        close();
        mLoader.shutdownNow();
        mListener = null;
    }

    @Override
    public void suspend(boolean keepAudio) {
        mPlayOnResume = mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        pause();
    }

    @Override
    public void resume(View view) {
        setView(view);
        if (mPlayOnResume) {
            mPlayOnResume = false;
            start();
        }
    }

    @Override
    public void setSurfaceChangeFinished() {
    }

    @Override
    public VO_OSMP_STATUS getPlayerStatus() {
        return mStatus;
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public boolean isLiveStreaming() {
        return mLive;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getPosition() {
        long position = mPosition;
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            position += SystemClock.elapsedRealtime() - mClockStart;
        }
        return mLive ? position : Math.min(position, mDuration);
    }

    @Override
    public void setPosition(long position) {
        mPosition = position;
        mClockStart = SystemClock.elapsedRealtime();
        scheduleCompletion();
    }
}
