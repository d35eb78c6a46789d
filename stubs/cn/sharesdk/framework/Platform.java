/*
 * Stand-in for a ShareSDK sign-in platform (cn.sharesdk, served only from its vendor's own repository; the sign-in
 * service cannot be reached). showUser signs in as this device's account: its Android id as user id, its model as
 * name, no icon, and reports it to the listener (an error when the device has no id).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.userId != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            if (listener != null)
                listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no device id"));
            return;
        }
        db.userId = id;
        db.userName = Build.MODEL;
        db.userIcon = "";
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("userId", db.userId);
        res.put("userName", db.userName);
        if (listener != null)
            listener.onComplete(this, ACTION_USER_INFOR, res);
    }
}
