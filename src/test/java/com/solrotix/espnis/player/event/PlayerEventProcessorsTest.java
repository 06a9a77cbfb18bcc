/*
 * Feeds raw player events into the event processors and checks which PlayerEventListener callbacks
 * they make. The listener is a dynamic proxy that records each call as its method name plus its
 * arguments. One ordered list therefore shows both which events were passed on and which were
 * dropped.
 */
package com.solrotix.espnis.player.event;

import com.solrotix.espnis.player.PlayerEventListener;
import com.visualon.OSMPPlayer.VOOSMPType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayerEventProcessorsTest {
    /** The player stand-in's number for a bitrate change and for a timed tag. */
    private static final int KNOWN = 1;
    private static final int OTHER = 9;

    private final List<String> calls = new ArrayList<>();
    private final PlayerEventListener listener = (PlayerEventListener) Proxy.newProxyInstance(
            PlayerEventListener.class.getClassLoader(), new Class<?>[] {PlayerEventListener.class},
            (proxy, method, args) -> {
                // Arrays.deepToString prints nested arrays, so a byte[] argument appears as [1, 2]
                // inside the outer brackets.
                calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                return null;
            });

    @Test
    public void openReportsOpenedOnlyWithoutAnErrorCode() {
        VideoOpenedEventProcessor opened = new VideoOpenedEventProcessor();
        opened.processVisualOnEvent(listener, VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0, null);
        // A code other than ERR_NONE, 7 here, is reported as an error instead.
        opened.processVisualOnEvent(listener, 7, 0, null);
        assertEquals(Arrays.asList("onVideoOpened", "onVideoError"), calls);
    }

    @Test
    public void onlyBitrateChangesAmongStreamingInfosAndOnlyTimedTagsAmongCustomerTags() {
        new VideoStreamingInfoEventProcessor().processVisualOnEvent(listener, OTHER, 500, null);
        new VideoStreamingInfoEventProcessor().processVisualOnEvent(listener, KNOWN, 3000000, null);
        new VideoCustomerTagEventProcessor().processVisualOnEvent(listener, OTHER, 0, "not a tag");
        new VideoCustomerTagEventProcessor().processVisualOnEvent(listener, KNOWN, 0, new byte[] {1, 2});
        new VideoStreamingWarningEventProcessor().processVisualOnEvent(listener, KNOWN, 0, null);
        new VideoSizeChangedEventProcessor().processVisualOnEvent(listener, 640, 360, null);
        // The OTHER info and tag, and the streaming warning, produce no call; the bitrate, the
        // tag's bytes and the two size numbers pass through unchanged.
        assertEquals(Arrays.asList("onBitRateChanged[3000000]", "onMetaDataReceived[[1, 2]]", "onVideoSizeChange[640, 360]"), calls);
    }
}
