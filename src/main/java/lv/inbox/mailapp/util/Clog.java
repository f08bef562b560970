/*
 * Sends log messages to Crashlytics under a fixed tag, at the Android log level that matches the
 * method called (error, info or debug), with each instance created through the static factory.
 */
package lv.inbox.mailapp.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Clog {
  private final String tag;

  private Clog(String tag) {
    this.tag = tag;
  }

  public void error(String msg) {
    Crashlytics.log(Log.ERROR, tag, msg);
  }

  public void info(String msg) {
    Crashlytics.log(Log.INFO, tag, msg);
  }

  public void debug(String msg) {
    Crashlytics.log(Log.DEBUG, tag, msg);
  }

  public static Clog getInstance(String tag) {
    return new Clog(tag);
  }
}
