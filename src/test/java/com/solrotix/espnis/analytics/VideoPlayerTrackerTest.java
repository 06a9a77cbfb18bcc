/*
 * Tests how VideoPlayerTracker turns a video description and the page's cookies into analytics
 * context data. Videos come from JSON files in stubs/server/api/videos, parsed with Gson into
 * VideoInfoResponse. One test sends a real Video Start hit to StubServer; the others call the
 * tracker's private builders by reflection and inspect the returned maps. The device id is set
 * before each test because hits carry it as vid.
 */
package com.solrotix.espnis.analytics;

import android.app.Application;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.solrotix.espnis.model.VideoInfoResponse;
import com.solrotix.espnis.support.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTrackerTest {
    private static final String PAGE = "http://127.0.0.1:8765/player.html?account=1";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        server = StubServer.start(app);
    }

    private static VideoInfoResponse video(String file) throws IOException {
        String json = new String(Files.readAllBytes(new File("stubs/server/api/videos", file).toPath()));
        return new Gson().fromJson(json, VideoInfoResponse.class);
    }

    private static VideoInfoResponse startingAt(String startTime) throws IOException {
        VideoInfoResponse video = video("vod-1");
        video.startTime = startTime;
        return video;
    }

    /**
     * Calls the private builder with action Video Start, bitrate 1000000 and time spent "0" each
     * time, so only the video's start time differs between trackers.
     */
    private Map<String, Object> videoTimeData(VideoPlayerTracker tracker) {
        return ReflectionHelpers.callInstanceMethod(tracker, "buildCommonVideoTimeContextData",
                ClassParameter.from(String.class, "Video Start"), ClassParameter.from(int.class, 1000000), ClassParameter.from(String.class, "0"));
    }

    @Test
    public void videoStartReachesTheCollectionServerWithItsContextData() throws IOException {
        // Cookies are set for PAGE's URL, from which the tracker reads SWID and affiliate_alias.
        CookieManager.getInstance().setCookie(PAGE, "SWID={abc}");
        CookieManager.getInstance().setCookie(PAGE, "affiliate_alias=aff-1");
        new VideoPlayerTracker(app, video("vod-1"), PAGE).trackVideoStart(1234567);

        // Hits of earlier tests may still arrive: this one has its own bitrate.
        StubServer.await(() -> server.requests.stream().anyMatch(r -> Uri.decode(r.body).contains("&BitRate=1234567&")));
        String hit = Uri.decode(server.requests.stream().filter(r -> Uri.decode(r.body).contains("&BitRate=1234567&")).findFirst().get().body);
        // Each pair is wrapped in & on both sides, so it only matches a whole field and a value
        // can't match a prefix of a longer one. The values must agree with vod-1's file, the
        // cookies above and the device id.
        for (String data : new String[] {"action=Video Start", "ProgramID=vod-1", "ProgramName=Final: Lions vs. Eagles", "LiveReplay=replay",
                "Sport=Soccer", "SportCode=soccer", "League=Premier Stub League", "TimeSpent=0", "SWID={abc}", "AffiliateID=aff-1", "vid=device-7"}) {
            assertTrue(data, hit.contains("&" + data + "&"));
        }
    }

    @Test
    public void cookiesAreMatchedByNameIgnoringCaseUpToTheNextEquals() throws IOException {
        // Traced: lowercase swid still matches and its value stops at the next =, so {abc}=x gives
        // {abc}; a bare AFFILIATE_ALIAS with no = gives null.
        CookieManager.getInstance().setCookie(PAGE, "swid={abc}=x");
        CookieManager.getInstance().setCookie(PAGE, "AFFILIATE_ALIAS");
        VideoPlayerTracker tracker = new VideoPlayerTracker(app, video("vod-1"), PAGE);
        assertEquals("{abc}", tracker.mSwid);
        assertNull(tracker.mAffiliate);
        assertNull(new VideoPlayerTracker(app, video("vod-1"), "http://localhost:8765/player.html").mSwid);
    }

    @Test
    public void timeSpentAboveSixIsNotValid() throws IOException {
        VideoPlayerTracker tracker = new VideoPlayerTracker(app, video("vod-1"), PAGE);
        // The limit is inclusive: exactly 6 passes and 6.1 fails.
        assertTrue((boolean) ReflectionHelpers.callInstanceMethod(tracker, "isValidTimeSpent", ClassParameter.from(String.class, "6")));
        assertFalse((boolean) ReflectionHelpers.callInstanceMethod(tracker, "isValidTimeSpent", ClassParameter.from(String.class, "6.1")));
    }

    @Test
    public void segmentAndAirDateTimeReadBothTimestampLayoutsAndNotABadOne() throws IOException {
        SimpleDateFormat layout = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        layout.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Started 75 minutes 30 seconds ago, so the elapsed time falls in the five-minute bucket
        // 75-80; the extra 30 s keeps it off the bucket edge while the test runs.
        String started = layout.format(new Date(System.currentTimeMillis() - 75 * 60000 - 30000));
        assertEquals("75-80", videoTimeData(new VideoPlayerTracker(app, startingAt(started), PAGE)).get("Segment"));

        // 19:30 at -03:00 and 22:30Z are the same instant, written with and without milliseconds,
        // so both must give the same AirDate and AirTime; the date is compared in the default time
        // zone.
        Map<String, Object> withMillis = videoTimeData(new VideoPlayerTracker(app, startingAt("2026-12-01T19:30:00.000-03:00"), PAGE));
        Map<String, Object> withoutMillis = videoTimeData(new VideoPlayerTracker(app, startingAt("2026-12-01T22:30:00Z"), PAGE));
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        assertEquals(date.format(Date.from(Instant.parse("2026-12-01T22:30:00Z"))), withMillis.get("AirDate"));
        assertEquals(withMillis.get("AirDate"), withoutMillis.get("AirDate"));
        assertEquals(withMillis.get("AirTime"), withoutMillis.get("AirTime"));

        // An unparseable start time leaves all three keys out instead of throwing.
        Map<String, Object> bad = videoTimeData(new VideoPlayerTracker(app, startingAt("yesterday"), PAGE));
        assertNull(bad.get("Segment"));
        assertNull(bad.get("AirDate"));
        assertNull(bad.get("AirTime"));
    }

    @Test
    public void adEventsCarryOnlyTheirOwnKeys() throws IOException {
        Map<String, Object> ad = ReflectionHelpers.callInstanceMethod(new VideoPlayerTracker(app, video("vod-1"), PAGE), "buildAdContextData",
                ClassParameter.from(String.class, "adComplete"), ClassParameter.from(String.class, "ad-7"));
        // Ad events carry only the app name, vid, event name and ad id, and none of the video's
        // program fields.
        assertEquals(new HashSet<>(Arrays.asList("App Name", "vid", "Name", "AdID")), ad.keySet());
        assertEquals("ESPN:Android App", ad.get("App Name"));
        assertEquals("ad-7", ad.get("AdID"));
    }
}
