/*
 * Reads the first parameter as a customer tag id and passes the payload on as raw metadata bytes,
 * but only for timed tags; all other tags are dropped.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID;

public class VideoCustomerTagEventProcessor implements VisualOnEventProcessor {

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        VO_OSMP_SRC_CUSTOMERTAGID tagId = VO_OSMP_SRC_CUSTOMERTAGID.valueOf(nParam1);
        if (tagId == VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG) {
            // The cast requires the payload to be a byte array for timed tags.
            playerEventListener.onMetaDataReceived((byte[]) pValue);
        }
    }
}
