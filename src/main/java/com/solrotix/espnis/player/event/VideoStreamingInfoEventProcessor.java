/*
 * Acts only when the first parameter names a bit-rate change and passes the second parameter on as
 * the new bit rate; every other streaming info event is ignored.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT;

public class VideoStreamingInfoEventProcessor implements VisualOnEventProcessor {

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT streamingInfoEvent = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(nParam1);
        if (streamingInfoEvent == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE) {
            // VisualOn gives us bit rate in param 2
            playerEventListener.onBitRateChanged(nParam2);
        }
    }
}
