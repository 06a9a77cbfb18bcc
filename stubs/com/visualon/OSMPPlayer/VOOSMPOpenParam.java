/*
 * Stand-in for the video player SDK's open parameters (the SDK is a renderer that no registry
 * serves). It holds what it is given.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
    private int mDecoderType;

    public void setDecoderType(int decoderType) {
        mDecoderType = decoderType;
    }
}
