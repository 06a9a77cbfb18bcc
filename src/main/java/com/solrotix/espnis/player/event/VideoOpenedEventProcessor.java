/*
 * Reports the outcome of opening a video, where the first parameter is a return code and only the
 * no-error code triggers onVideoOpened.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import static com.solrotix.espnis.utils.LogUtils.LOGE;

public class VideoOpenedEventProcessor implements VisualOnEventProcessor {

    private static final String TAG = VideoOpenedEventProcessor.class.getSimpleName();

    @Override
    public void processVisualOnEvent(PlayerEventListener playerEventListener, int nParam1, int nParam2, Object pValue) {
        if (nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
            playerEventListener.onVideoOpened();
        } else {
            // Any other code is logged and turned into the generic onVideoError, so the code value
            // itself is not passed on.
            LOGE(TAG, "Error Opening Video");
            playerEventListener.onVideoError();
        }
    }
}
