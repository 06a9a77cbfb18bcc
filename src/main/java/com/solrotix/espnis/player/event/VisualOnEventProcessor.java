/*
 * Handler for one player event type, turning raw parameters into listener callbacks.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;

public interface VisualOnEventProcessor {

    void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue);

}
