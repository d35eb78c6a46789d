/*
 * Stand-in for Didi's ride SDK (com.sdu.didi.openapi, not served by any registry; the ride service cannot be reached):
 * it takes the trip (from, to, business line, map type, phone) and returns.
 */
package com.sdu.didi.openapi;

import android.app.Activity;

import java.util.HashMap;

public final class DIOpenSDK {
    public static void showDDPage(Activity activity, HashMap<String, String> params) {
    }
}
