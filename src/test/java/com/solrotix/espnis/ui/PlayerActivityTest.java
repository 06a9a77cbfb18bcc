/*
 * Drives PlayerActivity under Robolectric against a local StubServer. Each test builds the
 * activity with a video URI and a page URL, fires the surface callbacks by hand, and waits until
 * the controls show and the player reports playing. It then checks views, player state and the
 * requests the server recorded. Player SDK events go in through the listener the activity holds in
 * a private field, and private fields and methods are reached with ReflectionHelpers, so renaming
 * fields such as mVoPlayer, mVoPlayerListener or mVideoDecoder in the activity breaks these tests
 * by name.
 */
package com.solrotix.espnis.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrotix.espnis.AppConfig;
import com.solrotix.espnis.R;
import com.solrotix.espnis.support.StubServer;
import com.solrotix.espnis.utils.PlayerUtilsTest;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Passed as the activity's web view URL; a test also sets a cookie on it and expects that
     * cookie on the video details request.
     */
    private static final String PAGE = "http://127.0.0.1:8765/player.html?account=1";
    /** The player stand-in's numbers for a bitrate change and a timed tag. */
    static final int BITRATE_CHANGE = 1;
    /**
     * Both values are 1; each is only meaningful as param1 of its own event id, so they never
     * conflict.
     */
    static final int TIMED_TAG = 1;

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Null until create runs, which is why tearDown checks it before closing.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Order matters: the config is reset, the server started, and only then is the
        // configuration loaded from the configured URL. create reads the first video start URL
        // from AppConfig, so it must run after this.
        StubServer.resetAppConfig();
        server = StubServer.start(app);
        AppConfig.setupConfiguration(app, app.getString(R.string.content_gate_configuration_url));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
    }

    private void create(String stream, String videoId) {
        // For stream "vod.m3u8" and id "vod-1" this yields the first start URL followed by
        // "vod.m3u8?videoId=vod-1&n=.m3u8"; the videoId picks which details the server answers
        // with, and "unknown" gets none.
        Uri video = Uri.parse(AppConfig.getVideoStartUrls().get(0) + stream + "?videoId=" + videoId + "&n=.m3u8");
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_VIDEO_URI, video)
                .putExtra(PlayerActivity.EXTRA_WEBVIEW_URL, PAGE);
        // setup() takes the activity through create, start and resume, but no surface is made, so
        // tests call surfaceCreated themselves.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Opens the stream as Android would: the surface comes, then the details and the playlist load. */
    private void play(String stream, String videoId) {
        create(stream, videoId);
        surfaceCreated();
        awaitRender();
    }

    private void surfaceCreated() {
        // Robolectric's SurfaceView never creates a surface, so every callback registered on the
        // fake holder is invoked directly with that holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private void surfaceDestroyed() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    private void awaitRender() {
        View controls = activity.findViewById(R.id.videoControls);
        // StubServer.await polls until both hold: controls visible and the player in PLAYING, so a
        // test can assert right after play returns.
        StubServer.await(() -> controls.getVisibility() == View.VISIBLE && player().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
    }

    private VOCommonPlayer player() {
        // Reads the activity's private player field; it is null once the activity has released the
        // player, which several tests assert.
        return ReflectionHelpers.getField(activity, "mVoPlayer");
    }

    /** An event from the player SDK, through the listener that PlayerActivity registered. */
    private void event(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object value) {
        VOCommonPlayerListener listener = ReflectionHelpers.getField(activity, "mVoPlayerListener");
        listener.onVOEvent(id, param1, param2, value);
        // Work the listener posts to the main thread runs here, before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean systemUiHidden() {
        // Only the hide-navigation bit is checked; other system UI flags are ignored.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    private void awaitHit(String text) {
        // A hit is any recorded request whose path starts with /b/ss/ and whose URL-decoded body
        // contains the text, so "action=Video Start" matches even when the body encodes the space.
        StubServer.await(() -> server.requests.stream().anyMatch(r -> r.path.startsWith("/b/ss/") && Uri.decode(r.body).contains(text)));
    }

    @Test
    public void detailsFromTheVideoApiStartPlaybackAtTheirOffsetWithAnalytics() {
        CookieManager.getInstance().setCookie(PAGE, "SWID={abc}");
        play("vod.m3u8", "vod-1");

        // The cookie set on PAGE must reach the details request, and the details put the start at
        // 5 s, so the position must be in [5000, 6000).
        assertEquals("SWID={abc}", server.find("/api/videos/vod-1").cookie);
        assertTrue(player().getPosition() >= 5000 && player().getPosition() < 6000);
        assertNotNull(ReflectionHelpers.getField(activity, "mVideoPlayerTracker"));
        awaitHit("action=Video Start");
    }

    @Test
    public void withoutDetailsTheVideoStillPlaysWithoutAnalytics() {
        play("vod.m3u8", "unknown");
        // No details means playback starts near zero and no tracker is built.
        assertTrue(player().getPosition() < 1000);
        assertNull(ReflectionHelpers.getField(activity, "mVideoPlayerTracker"));
    }

    @Test
    public void vodShowsDurationAndPositionMovesTheSeekBarAndHidesTheSystemUi() {
        play("vod.m3u8", "vod-1");
        // The duration is 25500 ms, so the bar's max is 25500 while the text truncates to "00:25".
        assertEquals("00:25", text(R.id.videoDuration));
        assertEquals(View.GONE, visibility(R.id.liveText));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(25500, seekBar.getMax());
        StubServer.await(() -> seekBar.getProgress() >= 5000);
        assertEquals("00:05", text(R.id.videoPosition));

        // One more second of main-looper time must carry progress from about 5000 past 6000.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StubServer.await(() -> seekBar.getProgress() >= 6000);

        // Shown by the user, hidden again after 5 s.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // 4900 ms and then 200 ms bracket the 5 s delay: still shown at 4.9 s, hidden by 5.1 s.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(systemUiHidden());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(systemUiHidden());
    }

    @Test
    public void liveStreamShowsTheLiveMark() {
        play("live.m3u8", "live-1");
        assertEquals(View.VISIBLE, visibility(R.id.liveText));
        // A live stream shows the live mark and hides the whole position row.
        assertEquals(View.GONE, visibility(R.id.positionControls));
    }

    @Test
    public void buttonPausesAndPlaysTapsToggleTheBarsAndScrubbingSeeks() {
        play("vod.m3u8", "vod-1");
        ImageView button = activity.findViewById(R.id.playPauseButton);
        button.performClick();
        // The first click pauses and swaps in the play icon; the second resumes and restores the
        // pause icon.
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player().getPlayerStatus());
        assertEquals(R.drawable.ic_video_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player().getPlayerStatus());
        assertEquals(R.drawable.ic_video_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        View container = activity.findViewById(R.id.player_activity_container);
        // Tapping toggles rather than sets, so the starting state is read first and each tap must
        // flip it.
        boolean hidden = systemUiHidden();
        tap(container);
        assertEquals(!hidden, systemUiHidden());
        tap(container);
        assertEquals(hidden, systemUiHidden());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener scrub = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The seek is applied on stop of tracking: progress 20000 moves the player to 20000 ms and
        // the text to "00:20".
        scrub.onStartTrackingTouch(seekBar);
        seekBar.setProgress(20000);
        scrub.onStopTrackingTouch(seekBar);
        assertEquals(20000, player().getPosition());
        assertEquals("00:20", text(R.id.videoPosition));
    }

    private static void tap(View view) {
        // Down and up at the same point 50 ms apart, dispatched straight to the view, count as a
        // tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void bufferingBitrateSizeAndWarningEvents() {
        play("vod.m3u8", "vod-1");
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0, null);
        assertEquals(View.VISIBLE, visibility(R.id.loadingIndicator));
        // The indicator raised by a video buffering start is cleared by an audio buffering stop.
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER, 0, 0, null);
        assertEquals(View.GONE, visibility(R.id.loadingIndicator));

        // param2 carries the new bitrate, 3000000, which ends up in mCurrentBitRate.
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, BITRATE_CHANGE, 3000000, null);
        assertEquals(3000000, (int) ReflectionHelpers.getField(activity, "mCurrentBitRate"));

        // A 640x360 frame is 16:9, so the surface takes the display width and width*9/16 as
        // height; on a 1080-pixel-wide display that is 9720/16 = 607 after integer division.
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED, 640, 360, null);
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        ViewGroup.LayoutParams surface = activity.findViewById(R.id.surfaceView).getLayoutParams();
        assertEquals(display.widthPixels, surface.width);
        assertEquals(display.widthPixels * 9 / 16, surface.height);

        // A streaming warning neither shows a dialog nor closes the screen.
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, 3, 0, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unsupportedCodecRebuildsThePlayerWithSoftwareDecoders() {
        create("vod.m3u8", "vod-1");
        // Hardware decoders are chosen on a hardware-accelerated window.
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        surfaceCreated();
        awaitRender();
        assertEquals(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue(), (int) ReflectionHelpers.getField(activity, "mVideoDecoder"));
        // Kept so the test can prove the codec event builds a new player instance.
        VOCommonPlayer first = player();

        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT, 0, 0, null);
        // Waits again because the rebuilt player must itself reach PLAYING, now with software
        // video and audio decoders.
        awaitRender();
        assertNotSame(first, player());
        assertEquals(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue(), (int) ReflectionHelpers.getField(activity, "mVideoDecoder"));
        assertEquals(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue(), (int) ReflectionHelpers.getField(activity, "mAudioDecoder"));
    }

    @Test
    public void errorEventShowsTheDialogWhoseOkStopsAndCloses() {
        play("vod.m3u8", "vod-1");
        // A connection loss shows the playback error dialog; its OK releases the player, leaving
        // the field null, and finishes the activity.
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_LOSS, 0, 0, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.video_playback_error), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(player());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timedId3TagWithTit2ReportsAdStart() {
        play("vod.m3u8", "vod-1");
        // One TIT2 frame with encoding byte 0x03 (UTF-8 in ID3v2.4), text "ad-77" and a single
        // zero terminator, built by PlayerUtilsTest.
        byte[] tag = PlayerUtilsTest.tag(0, PlayerUtilsTest.tit2(0x03, "ad-77".getBytes(StandardCharsets.UTF_8), 1));
        event(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, TIMED_TAG, 0, tag);
        awaitHit("AdID=ad-77");
    }

    @Test
    public void vodEndCloses() {
        play("vod.m3u8", "vod-1");
        // Starting near 5 s, 21 s more passes the 25.5 s duration (5 + 21 = 26), so playback ends
        // and the activity closes.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertNull(player());
    }

    @Test
    public void audioFocusAndNoisyAudio() {
        play("vod.m3u8", "vod-1");
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // The listener passed in the activity's most recent audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        // Ducking sets the player's volume to 0.1, a transient loss pauses, and regaining focus
        // resumes at volume 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, (float) ReflectionHelpers.getField(player(), "mVolume"), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player().getPlayerStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player().getPlayerStatus());
        assertEquals(1.0f, (float) ReflectionHelpers.getField(player(), "mVolume"), 0f);

        // The noisy-audio broadcast is delivered once the main looper idles, and it pauses
        // playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player().getPlayerStatus());

        // A permanent loss releases the player and finishes the activity.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(player());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseSuspendsResumeResumesOnTheKeptOrNewSurfaceAndStopCloses() {
        play("vod.m3u8", "vod-1");
        VOCommonPlayer player = player();
        // Covered without a stop, the surface stays, and resume alone resumes.
        controller.pause();
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player.getPlayerStatus());
        controller.resume();
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());

        // On this pause the controls hide and the position is noted; destroying the surface and
        // letting 2 s pass must not move it.
        controller.pause();
        long position = player.getPosition();
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player.getPlayerStatus());
        assertEquals(View.GONE, visibility(R.id.videoControls));
        surfaceDestroyed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        controller.resume();
        // Resuming without a surface stays paused; only the new surface resumes the same player at
        // the noted position.
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player.getPlayerStatus());
        surfaceCreated();
        assertSame(player, player());
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());
        assertEquals(position, player.getPosition());

        // Pause then stop finishes the activity, releases the player and sends an Event Stop hit.
        controller.pause().stop();
        assertTrue(activity.isFinishing());
        assertNull(player());
        awaitHit("action=Event Stop");
    }

    @Test
    public void timeFormatAndTimeSpent() {
        create("vod.m3u8", "vod-1");
        // 3725000 ms is 1 h 2 min 5 s; without the hours flag the hour is dropped, giving "02:05",
        // and with it "01:02:05".
        ClassParameter<Long> time = ClassParameter.from(long.class, 3725000L);
        assertEquals("02:05", ReflectionHelpers.callInstanceMethod(activity, "getFormattedTime", time));
        ReflectionHelpers.setField(activity, "mVideoDurationHasHours", true);
        assertEquals("01:02:05", ReflectionHelpers.callInstanceMethod(activity, "getFormattedTime", time));

        // Before mLastBeaconFiredTime is set the result is "0"; set 150 s back, it gives 150 / 60
        // = "2.5" minutes.
        assertEquals("0", ReflectionHelpers.callInstanceMethod(activity, "getTimeSpent"));
        ReflectionHelpers.setField(activity, "mLastBeaconFiredTime", System.nanoTime() - TimeUnit.SECONDS.toNanos(150));
        assertEquals("2.5", ReflectionHelpers.callInstanceMethod(activity, "getTimeSpent"));
    }
}
