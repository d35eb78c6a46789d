/*
 * Builds a title-less loading dialog whose text view shows msg.
 */
package com.jalvatro.goba.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalvatro.goba.R;

public class DialogUtils {

    /**
     * 加载中对话框（未显示，由调用方 show/dismiss）
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loaing)).setText(msg);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Only touches outside the dialog are blocked; cancelable is left at its default, so the
        // back key can still close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
