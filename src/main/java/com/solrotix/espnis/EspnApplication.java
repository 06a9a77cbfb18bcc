/*
 * Runs once at process start: gives the Adobe Mobile SDK the application context with debug
 * logging off, creates the CookieSyncManager, then calls AccountUtils.update.
 */
package com.solrotix.espnis;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.adobe.mobile.Config;
import com.solrotix.espnis.utils.AccountUtils;

public class EspnApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Config.setContext(getApplicationContext());
    Config.setDebugLogging(false);
    CookieSyncManager.createInstance(this);
    AccountUtils.update(this);
  }
  
}
