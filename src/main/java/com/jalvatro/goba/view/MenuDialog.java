/*
 * Shows a one-item delete menu for a chat record. Choosing the item asks the server to delete the
 * record with the msgid from the arguments. On success it passes those arguments to the callback;
 * on error it only shows a toast.
 */
package com.jalvatro.goba.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

/**
 * 聊天记录的长按菜单（删除）。参数 msgid、uid 放在 arguments 里。
 */
public class MenuDialog extends DialogFragment {

	private MenuCallBack mCallBack;

	public interface MenuCallBack {
		void onDelete(Bundle data);
	}

	/**
	 * The framework recreates fragments through this constructor. After recreation mCallBack is
	 * null and onDelete is skipped, although the arguments survive.
	 */
	public MenuDialog() {
	}

	public MenuDialog(MenuCallBack callBack, Bundle data) {
		mCallBack = callBack;
		setArguments(data);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				}).create();
	}

	// 删除单个聊天记录，成功后回调 onDelete
	private void delete() {
		final Bundle data = getArguments();
		final MenuCallBack callBack = mCallBack;
		// Captured before the request is sent, because the fragment may be detached from its
		// activity by the time the reply arrives.
		final Context context = getActivity().getApplicationContext();
		OkHttpClientManager.getAsyn(Config.SrvIp + "/account/deleteChatHistoryById?id=" + data.getString("msgid"),
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						ExtUtils.shortToast(context, "删除失败，请稍后再试");
					}

					@Override
					public void onResponse(String response) {
						if (callBack != null) {
							callBack.onDelete(data);
						}
					}
				});
	}
}
