/*
 * Downloads a JSON configuration once, with a blocking OkHttp call on the calling thread, and
 * keeps its values in static fields for the rest of the process. setupConfiguration fills the
 * fields, and the getters and getUserAgentString read them afterwards, so they return null or
 * false until the matching key has been read. The start URL doubles as the done flag: once it is
 * set, later setup calls return true without sending a request.
 */
package com.solrotix.espnis;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solrotix.espnis.utils.AppUtils;
import com.solrotix.espnis.utils.LogUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
  public static final String OAUTH_PARAM = "oauth_consumer_key";
  public static final String VID_PARAM = "vid";

  private static final String TAG = LogUtils.makeLogTag(AppConfig.class);

  private static String sStartUrl = null;
  private static String sPlayerPageUrlBeginning = null;
  private static String sUaAddition = null;
  private static List<String> sVideoStartUrls = null;
  private static boolean sCrashlyticsEnabled = false;
  private static String sEvaBaseApiUrl = null;

  /**
   * Returns true when the start URL was already set, or when the fetch and parse both succeed. Any
   * exception, such as a network error, a non-2xx status or a missing required key, is logged and
   * gives false. Fields read before the failing step keep their new values.
   */
  public static boolean setupConfiguration(Context context, String config_url) {
    LogUtils.LOGD(TAG, "setupConfiguration");
    boolean setupSuccess = false;

    if (TextUtils.isEmpty(sStartUrl)) {
      OkHttpClient client = new OkHttpClient();
      Request request = new Request.Builder()
              .url(config_url)
              .addHeader("Accept", "application/json")
              .build();

      try {
        LogUtils.LOGD(TAG, "setupConfiguration: fetching response");
        Response response = client.newCall(request).execute();
        LogUtils.LOGD(TAG, "setupConfiguration: response received");
        if (!response.isSuccessful()) {
          // Closes the body before throwing so the connection is released; the IOException lands
          // in the catch below.
          response.body().close();
          throw new IOException("Unexpected code " + response);
        }

        String json = response.body().string();
        LogUtils.LOGD(TAG, "setupConfiguration: response: " + json);
        JSONObject obj = new JSONObject(json);

        // getString and getJSONArray throw JSONException when the key is absent, so these four
        // keys are required.
        String startUrl = obj.getString("startUrl");

        sPlayerPageUrlBeginning = obj.getString("player_page_url_beginning");

        sUaAddition = obj.getString("ua_addition");

        sVideoStartUrls = getVideoStartUrls(obj.getJSONArray("videoBaseURLs"));

        // Set only once every required key is read, so a failed setup keeps no start URL. Tags the
        // start URL with this device's id as the vid query parameter. For example, a URL with no
        // query gains "?vid=<device id>".
        sStartUrl = Uri.parse(startUrl).buildUpon().appendQueryParameter(VID_PARAM, AppUtils.getDeviceId(context)).build().toString();

        // Optional keys: a missing crashlytics gives false, and a missing evaBaseUrlString gives
        // an empty string.
        sCrashlyticsEnabled = obj.optBoolean("crashlytics", false);
        sEvaBaseApiUrl = obj.optString("evaBaseUrlString");

        setupSuccess = true;

      } catch (Exception e) {
        LogUtils.LOGE(TAG, "AppConfig Exception", e);
      }
    } else {
      setupSuccess = true;
    }

    return setupSuccess;
  }

  /**
   * Copies each array element as its string form, in order; a null array gives an empty list.
   */
  private static List<String> getVideoStartUrls(JSONArray urlJsonArray) throws JSONException {
    List<String> urls = new ArrayList<>();
    if (urlJsonArray != null) {
      for (int i = 0; i < urlJsonArray.length(); i++) {
        urls.add(urlJsonArray.get(i).toString());
      }
    }
    return urls;
  }

  /**
   * Turns every 1, 2 and 3 in the WebView's default user agent into 4, then appends the configured
   * addition; for example "Android 5.1" becomes "Android 5.4". String.concat throws on null, so
   * call this only after setup has read ua_addition.
   */
  public static String getUserAgentString(WebView webView) {
    return webView.getSettings().getUserAgentString().replace('1', '4').replace('2', '4').replace('3', '4').concat(getUaAddition());
  }

  public static boolean isCrashlyticsEnabled() {
    return sCrashlyticsEnabled;
  }

  public static String getPlayerPageUrlBeginning() {
    return sPlayerPageUrlBeginning;
  }

  public static String getStartUrl() {
    return sStartUrl;
  }

  public static String getUaAddition() {
    return sUaAddition;
  }

  public static List<String> getVideoStartUrls() {
    return sVideoStartUrls;
  }

  public static String getEvaBaseApiUrl() {
    return sEvaBaseApiUrl;
  }
}
