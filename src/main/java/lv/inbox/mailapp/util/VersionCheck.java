/*
 * Checks whether a newer app version exists and, if so, offers a dialog that opens the app's store
 * listing. The latest version is fetched as JSON through the inherited REST client and compared by
 * versionCode with the installed app. The result is cached in private shared preferences with a
 * one-day expiry. Fetching runs in an AsyncTask's background step, and the dialog is shown from
 * onPostExecute on the UI thread.
 */
package lv.inbox.mailapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import lv.inbox.http.client.http.Request;
import lv.inbox.http.client.http.Response;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.rest.MailRestClient;

public class VersionCheck extends MailRestClient {
  private static final String TAG = VersionCheck.class.getName();
  private static final Gson gson = new Gson();
  private final Context context;
  private final AppConf appConf;
  SharedPreferences prefs;


  public VersionCheck(Context context, AppConf appConf) {
    super(null, context);
    this.context = context;
    this.appConf = appConf;
    prefs = context.getSharedPreferences("version_check", Context.MODE_PRIVATE);
  }
  public void showUpdateDialogIfNotUpToDate(final Activity activity) {
    // Nothing runs, not even a background task, while the stored expiry time is still in the
    // future.
    if(isVersionCacheExpired()) {
      new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... aVoid) {
          try {
            return hasUpdate();
          } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
          }
          // Any exception from the check is logged and counts as "no update", so no dialog
          // appears.
          return false;
        }
        @Override
        protected void onPostExecute(Boolean up) {
          if(up) {
            try {
              showUpdateDialog(activity);
            } catch (Exception e) {
              Log.e(TAG, e.getMessage(), e);
            }
          }
        }
      }.execute(new Void[]{});
    }
  }
  private void showUpdateDialog(final Activity activity) {
    AlertDialog.Builder ab = new AlertDialog.Builder(activity);
    ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        try {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
              "market://details?id=" + AndroidUtils.getApplicationInfo(context).packageName)));
        } catch (PackageManager.NameNotFoundException e) {
          throw new RuntimeException(e);
        }
      }
    });
    ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
      }
    });
    ab.setTitle("Update available");
    ab.setMessage("Update available, please update your app");
    ab.show();
  }
  /**
   * A failed fetch falls back to a default Version whose versionCode is 0, which never exceeds a
   * non-negative local code. A remote code of 12 against a local 11 returns true.
   */
  private boolean hasUpdate() {
    Version remoteVersion;
    try {
      remoteVersion = getLatestVersion();
    } catch (Exception e) {
      // Nothing is saved on this path, so the expiry is left as it was and the next call fetches
      // again.
      remoteVersion = new Version();
    }
    long localVersionCode = AndroidUtils.getAppVerionCode(context);
    return remoteVersion.versionCode > localVersionCode;
  }

  private Version getLatestVersion() throws IOException {
    String versionStringified = prefs.getString("VERSION_CACHE", null);
    Version v;
    // The cached JSON is used only when it is present and still unexpired; otherwise the backend
    // result replaces it.
    if(versionStringified != null && ! isVersionCacheExpired()) {
      v = gson.fromJson(versionStringified, Version.class);
    } else {
      v = fetchLatestVersionFromBackend();
      saveVersion(v);
    }
    return v;
  }
  private void saveVersion(Version v) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("VERSION_CACHE", gson.toJson(v));
    // 1000 * 3600 * 24 = 86,400,000 ms, one day, which still fits in int arithmetic before being
    // added to the long time.
    editor.putLong("VERSION_CACHE_EXPIRE", System.currentTimeMillis() + (1000 * 3600 * 24) );
    // commit writes synchronously, which is acceptable here because this runs off the UI thread.
    editor.commit();
  }
  private boolean isVersionCacheExpired() {
    // A default of 0 makes a missing expiry count as expired, so the first run always checks.
    long expiresOn = prefs.getLong("VERSION_CACHE_EXPIRE", 0);
    return expiresOn < System.currentTimeMillis();
  }

  private Version fetchLatestVersionFromBackend() throws IOException {
    String url = appConf.getAppVersionCheckUri();
    Version version;
    // A missing URL yields the default Version, which the caller saves, so the check is then
    // skipped for a day.
    if(url == null) {
      Log.e(TAG, "appVersionCheckUri not specified in appconf");
      version = new Version();
    } else {
      Request request = new Request("GET", url, null, null);
      Response response = client.execute(request);
      InputStreamReader reader = new InputStreamReader(response.getBody().in());
      try {
        version = gson.fromJson(reader, Version.class);
      } finally {
        // Closing the reader in finally also closes the response body stream, even when parsing
        // throws.
        reader.close();
      }
    }
    return version;
  }

  /**
   * Gson builds this through its no-arg constructor, so fields missing from the JSON keep these
   * defaults.
   */
  private static class Version {
    long versionCode = 0;
    String versionName = "";
  }
}
