/*
 * Stand-in for the crash reporting kit, which no registry serves. It is handed to Fabric.with and
 * does nothing of its own.
 */
package com.crashlytics.android;

public class Crashlytics {
}
