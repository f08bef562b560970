/*
 * Stand-in for NewChangeLog (de.cketti.library.changelog), which is not in the served ckChangeLog
 * 1.2.2 that it builds on: the served ChangeLog (first-run check, change list, skipping the
 * dialog) with getFullLogDialog(themeMode), which shows the full change log in an AppCompat dialog
 * in the dark or light theme that the theme mode names ("dark", "light", or "default" to follow
 * the system). OK marks the log as seen, as skipping it does.
 */
package de.cketti.library.changelog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

public class NewChangeLog extends ChangeLog {
    public NewChangeLog(Context context) {
        super(context);
    }

    public AlertDialog getFullLogDialog(String themeMode) {
        boolean dark = "dark".equals(themeMode) || ("default".equals(themeMode)
                && (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, dark
                ? androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
                : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        WebView webView = new WebView(builder.getContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        String textColor = dark ? "<style type=\"text/css\">body { color: #FFFFFF; }</style>" : "";
        webView.loadDataWithBaseURL(null, textColor + getLog(true), "text/html", "UTF-8", null);
        return builder.setTitle(R.string.changelog_full_title)
                .setView(webView)
                .setPositiveButton(R.string.changelog_ok_button, (dialog, which) -> updateVersionInPreferences())
                .create();
    }
}
