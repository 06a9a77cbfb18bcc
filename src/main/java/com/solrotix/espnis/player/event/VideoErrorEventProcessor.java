/*
 * Forwards a player error to the listener, dropping its parameters and payload.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;

public class VideoErrorEventProcessor implements VisualOnEventProcessor {

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        playerEventListener.onVideoError();
    }
}
