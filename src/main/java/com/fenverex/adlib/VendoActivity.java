/*
 * Shows a full-screen ad page in a WebView, loaded from the "URL" extra of the starting intent.
 * The progress bar hides once the page finishes loading, and a reported load error closes the
 * activity. Any link the page navigates to is handed to an outside viewer through ACTION_VIEW.
 * Page script can close the activity through the VendoInterface bridge.
 */
package com.fenverex.adlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VendoActivity extends Activity {

    private WebView mWeb;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("21Ad","Showing fullscreen");
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vendo_fs);

        Bundle extras = getIntent().getExtras();

        if (extras != null && mWeb == null) {
            final String url = extras.getString("URL");
            Log.d("21Ad",url);
            mWeb = (WebView) findViewById(R.id.vendoAdView);
            WebSettings webSettings = mWeb.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Page script sees this object as VendoInterface, and its close21AdSkip method ends
            // this activity.
            VendoJSInterface vendoInterface = new VendoJSInterface(this);
            mWeb.addJavascriptInterface(vendoInterface, "VendoInterface");
            mWeb.setWebViewClient(new WebViewClient() {
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(mWeb, url);
                    VendoActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
                
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A failed load ends the activity rather than leaving a blank full-screen
                    // page.
                    VendoActivity.this.finish();
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true keeps the WebView from loading the link itself, so only the
                    // outside viewer opens it.
                    return true;
                }
                
            });
            mWeb.loadUrl(url);
        }
    }
}
