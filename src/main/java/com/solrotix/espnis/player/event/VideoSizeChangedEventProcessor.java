package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;

/**
 * Passes the size through unchanged, with no check for zero or negative values.
 */
public class VideoSizeChangedEventProcessor implements VisualOnEventProcessor {

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        // VisualOn gives us the width in param 1 and the height in param 2
        playerEventListener.onVideoSizeChange(nParam1, nParam2);
    }
}
