/*
 * Callbacks a video player reports to its owner; the event processors translate raw player events
 * into these calls.
 */
package com.solrotix.espnis.player;

public interface PlayerEventListener {

    void onVideoOpened();

    void onVideoError();

    void onVideoComplete();

    void onVideoRenderStart();

    void onVideoSizeChange(int width, int height);

    void onCodecNotSupported();

    void onBufferingStart();

    void onBufferingStop();

    void onBitRateChanged(int bitRate);

    void onMetaDataReceived(byte[] metaData);

}
