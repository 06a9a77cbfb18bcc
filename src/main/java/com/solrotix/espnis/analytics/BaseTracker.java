/*
 * Shared base for the analytics trackers. The constructor captures the device id, the app name
 * from resources and two WebView cookie values once, and buildCommonContextData turns them into
 * the key/value map each tracked event starts from. Subclasses add event-specific keys to that map
 * and wrap it with buildActionTrackingWorker or buildStateTrackingWorker. Those workers run on
 * TrackingManager's pool and make the Adobe Analytics call there.
 */
package com.solrotix.espnis.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.CookieManager;

import com.adobe.mobile.Analytics;
import com.solrotix.espnis.BuildConfig;
import com.solrotix.espnis.R;
import com.solrotix.espnis.utils.AppUtils;
import com.solrotix.espnis.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract base class for Analytics Trackers. Handles setup and common methods.
 */
public abstract class BaseTracker {
  private static final String TAG = LogUtils.makeLogTag(BaseTracker.class);

  protected static final String PLATFORM_NAME = "Android App";

  private static final String COOKIES_KEY_SWID = "SWID";
  private static final String COOKIES_KEY_AFFILIATE_ALIAS = "affiliate_alias";

  protected final String APP_NAME;
  protected static final String VARIABLE_NAME_APP_NAME = "App Name";
  protected final String VARIABLE_VALUE_APP_NAME;

  private static final String VARIABLE_NAME_APP_VERSION = "AppVersion";
  private static final String VARIABLE_VALUE_APP_VERSION = BuildConfig.VERSION_NAME;

  protected static final String VARIABLE_NAME_LANGUAGE = "Language";
  protected static final String VARIABLE_VALUE_LANGUAGE = Locale.getDefault().getDisplayLanguage();

  protected static final String VARIABLE_NAME_VISITOR_ID = "vid";

  protected static final String VARIABLE_NAME_USER_AGENT = "UserAgent";
  protected static final String VARIABLE_VALUE_USER_AGENT = System.getProperty("http.agent");

  private static final String VARIABLE_NAME_PLATFORM = "Platform";
  private static final String VARIABLE_VALUE_PLATFORM_HANDSET = "Android";
  private static final String VARIABLE_VALUE_PLATFORM_TABLET = "AndroidTab";

  protected static final String VARIABLE_NAME_CONTENT_TYPE = "ContentType";

  protected static final String VARIABLE_NAME_ORIENTATION = "Orientation";
  protected static final String VARIABLE_NAME_SPORT = "Sport";
  protected static final String VARIABLE_NAME_LEAGUE = "League";

  private static final String VARIABLE_NAME_SWID = "SWID";

  protected final String mSwid;
  protected final String mAffiliate;

  protected final Context mContext;
  protected final String mDeviceId;
  protected final String mWebViewUrl;

  private static final String VARIABLE_VALUE_ORIENTATION_LANDSCAPE = "Landscape";
  private static final String VARIABLE_VALUE_ORIENTATION_PORTRAIT = "Portrait";


  /**
   * Cookies are read only here, so SWID and affiliate values that the WebView sets later are not
   * seen by this tracker. With a tracking_app_name of X, the App Name value becomes "X:Android
   * App".
   */
  protected BaseTracker(Context context, String webViewUrl) {
    mContext = context;
    mDeviceId = AppUtils.getDeviceId(context);
    mWebViewUrl = webViewUrl;
    APP_NAME = context.getString(R.string.tracking_app_name);
    VARIABLE_VALUE_APP_NAME = APP_NAME + ":" + PLATFORM_NAME;

    mSwid = getCookieVariableValue(COOKIES_KEY_SWID);
    mAffiliate = getCookieVariableValue(COOKIES_KEY_AFFILIATE_ALIAS);
  }

  /**
   * The landscape_only boolean resource is taken as the tablet flag: true gives "AndroidTab",
   * false gives "Android".
   */
  private String genPlatformVariableValue() {
    boolean tablet = mContext.getResources().getBoolean(R.bool.landscape_only);
    return tablet ? VARIABLE_VALUE_PLATFORM_TABLET : VARIABLE_VALUE_PLATFORM_HANDSET;
  }

  /**
   * Reads the current configuration on every call, so the value follows rotation; a square or
   * undefined orientation counts as Portrait.
   */
  protected String genOrientationVariableValue() {
    boolean landscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    return landscape ? VARIABLE_VALUE_ORIENTATION_LANDSCAPE : VARIABLE_VALUE_ORIENTATION_PORTRAIT;
  }

  /**
   * Finds a cookie by name, ignoring case, in the cookie string for the WebView URL. For
   * "SWID=abc; affiliate_alias=xyz" and "affiliate_alias", the string splits on ';', each key is
   * trimmed and compared, and "xyz" is returned. No cookies, no matching key, or a matching key
   * with no '=' gives null; the first match wins.
   */
  private String getCookieVariableValue(String variable) {
    String result = null;

    String cookies = CookieManager.getInstance().getCookie(mWebViewUrl);
    if (cookies == null) {
      return null;
    }
    String[] cookieKeyValuePairs = cookies.split(";");
    for (String cookieKeyValuePair : cookieKeyValuePairs) {
      String[] cookieKeyValue = cookieKeyValuePair.split("=");
      String cookieKey = cookieKeyValue[0].trim();
      if (cookieKey.equalsIgnoreCase(variable) && cookieKeyValue.length > 1) {
        result = cookieKeyValue[1].trim();
        break;
      }
    }
    return result;
  }

  /**
   * Builds a fresh map on each call, so callers may add keys without touching other events. The
   * SWID entry holds null when the cookie was absent.
   */
  protected Map<String, Object> buildCommonContextData() {
    Map<String, Object> contextData = new HashMap<>();
    contextData.put(VARIABLE_NAME_APP_NAME, VARIABLE_VALUE_APP_NAME);

    contextData.put(VARIABLE_NAME_VISITOR_ID, mDeviceId);

    contextData.put(VARIABLE_NAME_PLATFORM, genPlatformVariableValue());

    contextData.put(VARIABLE_NAME_APP_VERSION, VARIABLE_VALUE_APP_VERSION);

    contextData.put(VARIABLE_NAME_SWID, mSwid);

    return contextData;
  }

  /**
   * The map is captured by reference and read later on a pool thread, so callers should not change
   * it after submitting. Exceptions from the Analytics call are logged here, because submitWorker
   * discards the Future where an uncaught one would otherwise end up unseen.
   */
  protected static TrackingManager.TrackingWorker buildActionTrackingWorker(final String action, final Map<String, Object> contextData) {
    return new TrackingManager.TrackingWorker() {
      @Override
      public void doWork() {
        try {
          Analytics.trackAction(action, contextData);
        } catch (Exception e) {
          LogUtils.LOGE(TAG, "Track Action: " + action, e);
        }
      }
    };
  }

  /**
   * Same as the action worker, but records a screen state through Analytics.trackState.
   */
  protected static TrackingManager.TrackingWorker buildStateTrackingWorker(final String state, final Map<String, Object> contextData) {
    return new TrackingManager.TrackingWorker() {
      @Override
      public void doWork() {
        try {
          Analytics.trackState(state, contextData);
        } catch (Exception e) {
          LogUtils.LOGE(TAG, "Track State: " + state, e);
        }
      }
    };
  }
}
