/*
 * Turns video player events into Adobe Analytics actions. Each public track method builds a
 * context-data map and submits an action worker to TrackingManager, and each one catches and logs
 * any exception, so a tracking failure never reaches the player. Start, milestone, show-complete
 * and stop events use the full map from buildCommonVideoTimeContextData. That map adds program
 * fields from the VideoInfoResponse, plus a minute segment and an air date and time parsed from
 * its startTime. Pause, scrub, play and mute events send only the base map plus a name, and ad
 * events send a smaller map of their own.
 */
package com.solrotix.espnis.analytics;

import android.content.Context;

import com.solrotix.espnis.model.VideoInfoResponse;
import com.solrotix.espnis.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class to assist with Analytic Tracking for Video Player actions.
 */
public class VideoPlayerTracker extends BaseTracker {
  private static final String TAG = LogUtils.makeLogTag(VideoPlayerTracker.class);

  /**
   * Inclusive upper bound on the parsed timeSpent for milestone, show-complete and stop events;
   * see isValidTimeSpent.
   */
  private static final double VALID_TIME_SPENT_THRESHOLD = 6.0;

  private static final String VARIABLE_NAME_NAME = "Name";

  private static final String VARIABLE_NAME_PROGRAM_ID = "ProgramID";
  private final VideoInfoResponse mVideoInfoResponse;
  private static final String VARIABLE_NAME_PROGRAM_NAME = "ProgramName";

  private static final String VARIABLE_NAME_LIVE_REPLAY = "LiveReplay";

  private static final String VARIABLE_NAME_PLAYER_NAME = "PlayerName";
  private static final String VARIABLE_VALUE_PLAYER_NAME = "WatchESPN Player";

  private static final String VARIABLE_NAME_PLAY_LOCATION = "PlayLocation";
  private static final String VARIABLE_VALUE_PLAY_LOCATION = "event playback";

  private static final String VARIABLE_NAME_BIT_RATE = "BitRate";

  private static final String VARIABLE_NAME_SEGMENT = "Segment";

  private static final String VARIABLE_NAME_AD_ID = "AdID";

  private static final String VARIABLE_NAME_TIME_SPENT = "TimeSpent";

  /**
   * Shared output formats for AirTime and AirDate, in the device's default locale and time zone.
   */
  private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("h:mm:ss a", Locale.getDefault());
  private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
  private static final String VARIABLE_NAME_AIR_DATE = "AirDate";
  private static final String VARIABLE_NAME_AIR_TIME = "AirTime";
  private static final String DATE_FORMAT = "yyyy-MM-dd";
  /**
   * Input patterns for startTime. Z here needs a numeric offset such as +0000, which
   * getDateWithMilliSeconds and getDate produce by removing the colon.
   */
  private static final String DATE_TIME_FORMAT_WITH_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  private static final String DATE_TIME_FORMAT_WITHOUT_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ssZ";
  private static final String TIME_FORMAT = "h:mm:ss a";

  private static final String VARIABLE_NAME_SPORT_CODE = "SportCode";

  private static final String VARIABLE_NAME_AIRING_ID = "AiringID";

  private static final String VARIABLE_NAME_AFFILIATE_ID = "AffiliateID";

  private static final String VARIABLE_VALUE_CONTENT_TYPE_VIDEO = "Video";

  private static final String VARIABLE_NAME_AD_START = "adStart";
  private static final String VARIABLE_NAME_AD_COMPLETE = "adComplete";

  private static final String VARIABLE_NAME_SHOW_COMPLETE = "Show Complete";

  private static final String VARIABLE_NAME_EVENT_STOP = "Event Stop";

  private static final String VARIABLE_NAME_VIDEO_START = "Video Start";

  private static final String VARIABLE_NAME_5_MIN_MILESTONE = "5 Minute Milestone";

  private static final String VARIABLE_NAME_VIDEO_PAUSE = "Video Pause";

  private static final String VARIABLE_NAME_VIDEO_SCRUB = "Video Scrub";

  private static final String VARIABLE_NAME_VIDEO_PLAY = "Video Play";

  private static final String VARIABLE_NAME_VIDEO_MUTE_UNMUTE = "Video Mute/Video Unmute";

  public VideoPlayerTracker(Context context, VideoInfoResponse videoInfoResponse, String webViewUrl) {
    super(context, webViewUrl);
    mVideoInfoResponse = videoInfoResponse;
  }

  /**
   * Start is always sent, with a TimeSpent of "0" and no threshold check.
   */
  public void trackVideoStart(int bitRate) {
    LogUtils.LOGD(TAG, "Track Video Start");
    try {
      Map<String, Object> contextData = buildCommonVideoTimeContextData(VARIABLE_NAME_VIDEO_START, bitRate, "0");
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_VIDEO_START, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Video Start", e);
    }
  }

  /**
   * Skipped when timeSpent parses above 6.0. A timeSpent that is null or not a number throws in
   * isValidTimeSpent, and the throw is only logged.
   */
  public void trackFiveMinMilestone(int bitRate, String timeSpent) {
    LogUtils.LOGD(TAG, "Track 5 Minute Milestone");
    try {
      if (isValidTimeSpent(timeSpent)) {
        Map<String, Object> contextData = buildCommonVideoTimeContextData(VARIABLE_NAME_5_MIN_MILESTONE, bitRate, timeSpent);
        TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_5_MIN_MILESTONE, contextData));
      }
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track 5 Minute Milestone", e);
    }
  }

  public void trackShowComplete(int bitRate, String timeSpent) {
    LogUtils.LOGD(TAG, "Track Show Complete");
    try {
      if (isValidTimeSpent(timeSpent)) {
        Map<String, Object> contextData = buildCommonVideoTimeContextData(VARIABLE_NAME_SHOW_COMPLETE, bitRate, timeSpent);
        TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_SHOW_COMPLETE, contextData));
      }
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Show Complete", e);
    }
  }

  public void trackEventStop(int bitRate, String timeSpent) {
    LogUtils.LOGD(TAG, "Track Event Stop");
    try {
      if (isValidTimeSpent(timeSpent)) {
        Map<String, Object> contextData = buildCommonVideoTimeContextData(VARIABLE_NAME_EVENT_STOP, bitRate, timeSpent);
        TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_EVENT_STOP, contextData));
      }
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Event Stop", e);
    }
  }

  /**
   * Carries only the common fields and Name, with no program, time or bit rate data.
   */
  public void trackVideoPause() {
    LogUtils.LOGD(TAG, "Track Video Pause");
    try {
      Map<String, Object> contextData = buildCommonContextData(VARIABLE_NAME_VIDEO_PAUSE);
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_VIDEO_PAUSE, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Video Pause", e);
    }
  }

  public void trackVideoScrub() {
    LogUtils.LOGD(TAG, "Track Video Scrub");
    try {
      Map<String, Object> contextData = buildCommonContextData(VARIABLE_NAME_VIDEO_SCRUB);
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_VIDEO_SCRUB, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Video Scrub", e);
    }
  }

  public void trackVideoPlay() {
    LogUtils.LOGD(TAG, "Track Video Play");
    try {
      Map<String, Object> contextData = buildCommonContextData(VARIABLE_NAME_VIDEO_PLAY);
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_VIDEO_PLAY, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Video Play", e);
    }
  }

  public void trackVideoMuteUnmute() {
    LogUtils.LOGD(TAG, "Track Video Mute/Unmute");
    try {
      Map<String, Object> contextData = buildCommonContextData(VARIABLE_NAME_VIDEO_MUTE_UNMUTE);
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_VIDEO_MUTE_UNMUTE, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Video Mute/Unmute", e);
    }
  }

  /**
   * adId is sent as given, including null.
   */
  public void trackAdStart(String adId) {
    LogUtils.LOGD(TAG, "Track Ad Start");
    try {
      Map<String, Object> contextData = buildAdContextData(VARIABLE_NAME_AD_START, adId);
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_AD_START, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Ad Start", e);
    }
  }

  public void trackAdComplete(String adId) {
    LogUtils.LOGD(TAG, "Track Ad Complete");
    try {
      Map<String, Object> contextData = buildAdContextData(VARIABLE_NAME_AD_COMPLETE, adId);
      TrackingManager.getInstance().submitWorker(buildActionTrackingWorker(VARIABLE_NAME_AD_COMPLETE, contextData));
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Track Ad Complete", e);
    }
  }

  /**
   * Adds the Name key to the base map, so the action name is sent both as the call's action and
   * inside the data.
   */
  protected Map<String, Object> buildCommonContextData(String name) {
    Map<String, Object> contextData = super.buildCommonContextData();
    contextData.put(VARIABLE_NAME_NAME, name);
    return contextData;
  }

  /**
   * Fills in each key a time-based event needs. Sport and league keys are left out when those
   * objects are null. Segment, AirDate and AirTime may hold null when startTime is missing or
   * cannot be parsed. ProgramID and AiringID both carry the response id.
   */
  private Map<String, Object> buildCommonVideoTimeContextData(String name, int bitRate, String timeSpent) {
    Map<String, Object> contextData = buildCommonContextData(name);

    contextData.put(VARIABLE_NAME_PROGRAM_ID, mVideoInfoResponse.id);
    contextData.put(VARIABLE_NAME_PROGRAM_NAME, mVideoInfoResponse.title);

    contextData.put(VARIABLE_NAME_CONTENT_TYPE, VARIABLE_VALUE_CONTENT_TYPE_VIDEO);

    contextData.put(VARIABLE_NAME_ORIENTATION, genOrientationVariableValue());

    contextData.put(VARIABLE_NAME_TIME_SPENT, timeSpent);

    contextData.put(VARIABLE_NAME_LIVE_REPLAY, mVideoInfoResponse.videoType);

    contextData.put(VARIABLE_NAME_LANGUAGE, VARIABLE_VALUE_LANGUAGE);

    contextData.put(VARIABLE_NAME_PLAYER_NAME, VARIABLE_VALUE_PLAYER_NAME);

    if (mVideoInfoResponse.sport != null) {
      contextData.put(VARIABLE_NAME_SPORT, mVideoInfoResponse.sport.title);
    }
    if (mVideoInfoResponse.league != null) {
      contextData.put(VARIABLE_NAME_LEAGUE, mVideoInfoResponse.league.title);
    }
    contextData.put(VARIABLE_NAME_PLAY_LOCATION, VARIABLE_VALUE_PLAY_LOCATION);

    // Bit rate goes in as a string, for example 1200 becomes "1200".
    contextData.put(VARIABLE_NAME_BIT_RATE, String.valueOf(bitRate));

    contextData.put(VARIABLE_NAME_SEGMENT, getCurrentVideoSegment());

    contextData.put(VARIABLE_NAME_USER_AGENT, VARIABLE_VALUE_USER_AGENT);

    contextData.put(VARIABLE_NAME_AIR_DATE, getFormattedDateTime(sDateFormat));

    contextData.put(VARIABLE_NAME_AIR_TIME, getFormattedDateTime(sTimeFormat));

    if (mVideoInfoResponse.sport != null) {
      contextData.put(VARIABLE_NAME_SPORT_CODE, mVideoInfoResponse.sport.id);
    }

    contextData.put(VARIABLE_NAME_AIRING_ID, mVideoInfoResponse.id);

    contextData.put(VARIABLE_NAME_AFFILIATE_ID, mAffiliate);

    return contextData;
  }

  /**
   * Built from scratch rather than from the base map, so ad events carry no Platform, AppVersion
   * or SWID.
   */
  private Map<String, Object> buildAdContextData(String name, String adId) {
    Map<String, Object> contextData = new HashMap<>();
    contextData.put(VARIABLE_NAME_APP_NAME, VARIABLE_VALUE_APP_NAME);
    contextData.put(VARIABLE_NAME_VISITOR_ID, mDeviceId);
    contextData.put(VARIABLE_NAME_NAME, name);

    contextData.put(VARIABLE_NAME_AD_ID, adId);
    return contextData;
  }

  /**
   * Parses timeSpent as a double: "4.5" gives true and "7" gives false. A non-numeric value throws
   * NumberFormatException, which the calling track method catches.
   */
  private boolean isValidTimeSpent(String timeSpent) {
    return Double.parseDouble(timeSpent) <= VALID_TIME_SPENT_THRESHOLD;
  }

  /**
   * Names a five-minute window that starts at the whole minutes elapsed since startTime, measured
   * on the device clock. Returns null when there is no startTime or when neither parse succeeds.
   */
  private String getCurrentVideoSegment() {
    String currentSegment = null;
    if (mVideoInfoResponse.startTime != null) {
      Date startDateTime = null;
      try {
        // The millisecond form is tried first; on any failure startDateTime stays null and the
        // seconds-only form is tried next.
        startDateTime = getDateWithMilliSeconds();
      } catch (Exception e) {
        // Ignore previous and continue
      }
      try {
        if (startDateTime == null) {
          startDateTime = getDate();
        }
        Date currentTime = new Date();

        long diff = currentTime.getTime() - startDateTime.getTime(); // in milliseconds
        // Whole minutes. For example, 4,530,000 ms gives 75.
        long diffMinutes = diff / (60 * 1000);

        // A 75-minute difference gives "75-80"; a startTime 3 minutes in the future gives the
        // window "-3-2".
        currentSegment = Long.toString(diffMinutes) + "-" + Long.toString(diffMinutes + 5);
      } catch (Exception e) {
        LogUtils.LOGE(TAG, "getCurrentVideoSegment", e);
      }
    }
    return currentSegment;
  }

  /**
   * Formats startTime with the given shared format, using the millisecond parse and falling back
   * to the seconds-only parse; if both fail, the error is logged and null is returned.
   */
  private String getFormattedDateTime(SimpleDateFormat simpleDateFormat) {
    String formattedDateTime = null;
    if (mVideoInfoResponse.startTime != null) {
      try {
        formattedDateTime = simpleDateFormat.format(getDateWithMilliSeconds());
      } catch (Exception e) {
        try {
          formattedDateTime = simpleDateFormat.format(getDate());
        } catch (Exception e1) {
          LogUtils.LOGE(TAG, "Error Getting Formatted Date or Time", e1);
        }
      }
    }
    return formattedDateTime;
  }

  /**
   * Swaps each Z for +00:00, then removes the character at index 26. In the
   * yyyy-MM-ddTHH:mm:ss.SSS shape the offset starts at index 23, so index 26 is its colon, and
   * removing it leaves a +hhmm offset that the pattern accepts. A string shorter than 27
   * characters throws ParseException.
   */
  private Date getDateWithMilliSeconds() throws ParseException {
    String timeStamp = mVideoInfoResponse.startTime.replace("Z", "+00:00");
    try {
      timeStamp = timeStamp.substring(0, 26) + timeStamp.substring(27);
    } catch (IndexOutOfBoundsException e) {
      throw new ParseException("Invalid length", 0);
    }
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_WITH_MILLISECONDS);
    return simpleDateFormat.parse(timeStamp);
  }

  /**
   * Same approach without milliseconds: the offset starts at index 19, so index 22 is its colon. A
   * string shorter than 23 characters throws ParseException.
   */
  private Date getDate() throws ParseException {
    String timeStamp = mVideoInfoResponse.startTime.replace("Z", "+00:00");
    try {
      timeStamp = timeStamp.substring(0, 22) + timeStamp.substring(23);
    } catch (IndexOutOfBoundsException e) {
      throw new ParseException("Invalid length", 0);
    }

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_WITHOUT_MILLISECONDS);
    return simpleDateFormat.parse(timeStamp);
  }
}
