/*
 * Forwards a render-start event to the listener, ignoring both integer parameters and the payload
 * object.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;

public class VideoRenderStartEventProcessor implements VisualOnEventProcessor {

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        playerEventListener.onVideoRenderStart();
    }
}
