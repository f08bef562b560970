/*
 * The ad page's script sees this object as a bridge; calling close21AdSkip finishes the
 * full-screen ad activity.
 */
package com.fenverex.adlib;

import android.webkit.JavascriptInterface;

public class VendoJSInterface {

    private VendoActivity mActivity;

    public VendoJSInterface(VendoActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void close21AdSkip() {
    	mActivity.finish();
    }

}
