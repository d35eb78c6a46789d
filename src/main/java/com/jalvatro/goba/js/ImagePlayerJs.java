/*
 * Exposes a single JavaScript callback to a WebView page: onClose finishes the ImageActivity
 * passed in at construction.
 */
package com.jalvatro.goba.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.jalvatro.goba.activity.ImageActivity;

public class ImagePlayerJs {
    private Context context;


    private ImageActivity parent;

    public ImagePlayerJs(Context context, ImageActivity parent) {
        this.context = context;
        this.parent = parent;
    }


    @JavascriptInterface
    public void onClose() {
        parent.finish();
    }

}
