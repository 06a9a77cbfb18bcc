/*
 * Stand-in for the video player SDK's player interface (the SDK is a renderer that no registry
 * serves): the members the app calls. VOCommonPlayerImpl implements it.
 */
package com.visualon.OSMPPlayer;

import android.view.View;

public interface VOCommonPlayer {

    void init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam);

    void setView(View view);

    void setViewSize(int width, int height);

    void setOnEventListener(VOCommonPlayerListener listener);

    void setDeviceCapabilityByFile(String fileName);

    void setDRMAdapter(String adapterName, boolean isLibraryName);

    void setLicenseContent(byte[] licenseContent);

    void setInitialBitrate(int bitrate);

    void enableVOAdaptivePlayback(boolean enable);

    void open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam);

    void start();

    void pause();

    void stop();

    void close();

    void destroy();

    void suspend(boolean keepAudio);

    void resume(View view);

    void setSurfaceChangeFinished();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();

    void setVolume(float volume);

    boolean isLiveStreaming();

    long getDuration();

    long getPosition();

    void setPosition(long position);
}
