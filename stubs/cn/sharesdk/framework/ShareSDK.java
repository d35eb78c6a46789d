/*
 * Stand-in for ShareSDK (cn.sharesdk, served only from its vendor's own repository).
 * Sharing and sign-in services are not rebuilt: initialising keeps the application context.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
