/*
 * Logs adaptive streaming warnings at debug level and notifies no one, so warnings never reach the
 * player listener through this path.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public class VideoStreamingWarningEventProcessor implements VisualOnEventProcessor {

    private static final String TAG = makeLogTag(VideoStreamingWarningEventProcessor.class);

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT streamingWarningEvent = VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(nParam1);
        // The log line shows the enum's text form of the warning; the second parameter and the
        // payload are unused.
        LOGD(TAG, "Warning: " + streamingWarningEvent);
    }
}
