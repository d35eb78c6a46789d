/*
 * Bridges JavaScript calls from the trip audio-guide page to FullScreenActivity. PlayerSound,
 * StopSound and onPageComplete each put a "value" tag and their arguments in a Bundle and post it
 * to the handler. The handler runs on the looper of the thread that built this object and calls
 * playAudio, stopAudio or onPageComplete on the activity. getImagePath answers directly with the
 * app directory path.
 */
package com.jalvatro.goba.js;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.jalvatro.goba.activity.FullScreenActivity;
import com.jalvatro.goba.util.AssetsCopyer;

public class TripsPlayerJs {
    private Context mContext;

    /**
     * 用户的行程中语音导览会触发的一些事件，以H5形式展现，将事件执行需要的动作放到这里，让H5的动作扩展性更强
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // parent is read only when a message is handled. By then the constructor has assigned
            // it, even though this handler is created earlier as a field initializer.
            Bundle data = msg.getData();

            // Picks the action from the "value" entry set by the sender, and a message with any
            // other value does nothing. url and id reach playAudio exactly as the page passed
            // them.
            if (data.getString("value") == "playsound") {
                String url = data.getString("url");
                String id = data.getString("id");
                parent.playAudio(url, id);
            } else {

                if (data.getString("value") == "stopsound") {
                    parent.stopAudio();
                }else if (data.getString("value") == "pagecomplete") {
                    parent.onPageComplete();
                }
            }
        }
    };
    private FullScreenActivity parent;


    /** Instantiate the interface and set the context */
    public TripsPlayerJs(Context context, FullScreenActivity activity) {
        mContext = context;
        parent = activity;
    }


    @JavascriptInterface
    public void PlayerSound(String url, String id) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value", "playsound");
        data.putString("url", url);
        data.putString("id", id);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void StopSound() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value", "stopsound");
        msg.setData(data);
        handler.sendMessage(msg);
    }


    @JavascriptInterface
    public void onPageComplete() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value", "pagecomplete");
        msg.setData(data);
        handler.sendMessage(msg);
    }



    /**
     * Unlike the other bridge methods this one returns a value, so it runs synchronously on the
     * JavaScript bridge thread instead of going through the handler.
     */
    @JavascriptInterface
    public String getImagePath() {
        return AssetsCopyer.getAppDirPath();

    }
}
