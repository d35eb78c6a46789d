/*
 * Stand-in for Baidu's map SDK entry point (com.baidu.mapapi, not served by any registry).
 * The map SDK is a renderer and is not rebuilt here: initialising it keeps the context and nothing more.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
