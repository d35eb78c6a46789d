/*
 * Shows and edits the signed-in user's profile. onCreate reads the stored user id and token and
 * requests the user record, and UserResultCallback then fills the labels, the avatar and the
 * gender popup. Every edit is sent through updateAccount as one column and value pair. Gender and
 * birthday are edited in place through a bottom popup and a date dialog, while nickname and name
 * go to EditInfoActivity and come back through onActivityResult. An avatar change passes through
 * MyCamera, a crop intent with request code 200, a PNG at files/temp/temp.png, a multipart upload,
 * and finally onHandleReturnResult, which saves the returned URL. A broadcast carrying FINISH_TAG
 * closes the screen from elsewhere.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.model.UserData;
import com.jalvatro.goba.net.HttpMultipartPost;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.CacheUtils;
import com.jalvatro.goba.util.DateTimePickDialogUtil;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.MyCamera;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.jalvatro.goba.widget.CircularImage;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements UploadImageResult so the multipart upload reports back to onHandleReturnResult, and
 * UpdataUiForPhoto so MyCamera can hand a photo path to updataUiForPhotoPath.
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener
		,HttpMultipartPost.UploadImageResult,MyCamera.UpdataUiForPhoto{

	/**
	 * Used only as the anchor view when the gender popup is shown at the bottom of the window.
	 */
	private LinearLayout					mLinearLayout;

	private RelativeLayout mRelativeLayoutSetting;

	private RelativeLayout mRelativeLayoutSocial;

	private RelativeLayout mRelativeLayoutGender;
	private ImageView mImageViewMan;
	private ImageView mImageViewWoman;
	/**
	 * Content of the gender popup, inflated once. Its check marks and label colours are reset when
	 * the profile loads and on each choice, so every opening shows the last known gender.
	 */
	private View mPopView;

	private RelativeLayout mRelativeLayoutName;
	private RelativeLayout mRelativeLayoutBirthday;
	private RelativeLayout mRelativeLayoutReset;
	private RelativeLayout mRelativeLayoutImage;
	private RelativeLayout mRelativeLayoutNickName;
	private TextView mTextViewName;
	private TextView mTextViewGender;
	private TextView mTextViewBirthday;
	private TextView mTextViewIntegral;
	private TextView mTextViewGrade;
	private TextView mTextViewMobile;

	private TextView mTextViewNickName;

	private ImageView mImageViewBack;
	private CircularImage mCircularImage;
	private PopupWindow mPopupWindow;

	/**
	 * Set in onCreate, so it holds the most recently created instance of this screen; cleared when
	 * that instance is destroyed.
	 */
	public static PersonalInfoActivity instance;
	/**
	 * Built once in initView and reused on every birthday tap. The picker's start date is set
	 * again before each show.
	 */
	private AlertDialog mAlertDialog;
	private ProgressBar mProgressBar;

	private String showDate;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Action of the broadcast that closes this screen. Any intent with this action finishes the
	 * activity while its receiver is registered.
	 */
	public static final String FINISH_TAG = "com.jalvatro.goba.view.PersonalInfoActivity.finish";

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private FinishBroadcastReceiver mFinishBroadcastReceiver;

	private DateTimePickDialogUtil birthdayPicker;

	private MyCamera mMyCamera;
	/**
	 * Overwritten only when a returning intent is non-null; otherwise it keeps the value from the
	 * previous result.
	 */
	private String returnValue;

	private static final String TAG = PersonalInfoActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindowManager();
		setContentView(R.layout.activity_personal_info);

		instance = this;
		initView();

		showDate = mDateFormat.format(new Date());
		// Both values come from shared preferences. If they are missing, the defaults 0 and an
		// empty token are sent as they are.
		int userId = SharedPreferencesUtil.getInstance().getInt("login_user_id", 0);
		String token = SharedPreferencesUtil.getInstance().getString("login_token", "");
		// The reply arrives asynchronously in UserResultCallback. The progress bar stays visible
		// until that callback hides it.
		OkHttpClientManager.getAsyn(Config.SrvIp + "/account/getUserById?userId=" + userId + "&token="+token, new UserResultCallback());
		
		mFinishBroadcastReceiver = new FinishBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_TAG);
		// Stays registered until onDestroy, so a FINISH_TAG broadcast closes this screen even
		// while it is in the background.
		registerReceiver(mFinishBroadcastReceiver, filter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mFinishBroadcastReceiver);
		// Clears the static reference only if no newer instance has replaced it since.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the bundle to MyCamera so it can carry its own state across recreation of the
		// activity; onRestoreInstanceState hands it back.
		mMyCamera.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMyCamera.restoreState(savedInstanceState);
	}

	private void initView(){
		// Created first because the avatar click and the save and restore callbacks all call it.
		// Registering this activity lets MyCamera deliver the photo path to updataUiForPhotoPath.
		mMyCamera = new MyCamera(this, null);
		mMyCamera.setUpdataUiForPhotoInterface(this);

		mLinearLayout 				= (LinearLayout)findViewById(R.id.ll);
		mRelativeLayoutSetting		= (RelativeLayout)findViewById(R.id.rl_setting);
		mRelativeLayoutSetting.setOnClickListener(this);

		mRelativeLayoutSocial		= (RelativeLayout)findViewById(R.id.rl_social);
		mRelativeLayoutSocial.setOnClickListener(this);

		mRelativeLayoutGender		= (RelativeLayout)findViewById(R.id.rl_gender);
		mRelativeLayoutGender.setOnClickListener(this);

		mImageViewBack				= (ImageView)findViewById(R.id.iv_back);
		mImageViewBack.setOnClickListener(this);

		mRelativeLayoutNickName		= (RelativeLayout)findViewById(R.id.rl_nickname);
		mRelativeLayoutNickName.setOnClickListener(this);

		mRelativeLayoutImage		= (RelativeLayout)findViewById(R.id.rl_image);
		mRelativeLayoutImage.setOnClickListener(this);

		mTextViewNickName 			= (TextView)findViewById(R.id.tv_nickname);

		mRelativeLayoutName			= (RelativeLayout)findViewById(R.id.rl_name);
		mRelativeLayoutName.setOnClickListener(this);

		mRelativeLayoutBirthday		= (RelativeLayout)findViewById(R.id.rl_birthday);
		mRelativeLayoutBirthday.setOnClickListener(this);

		mRelativeLayoutReset		= (RelativeLayout)findViewById(R.id.rl_reset);
		mRelativeLayoutReset.setOnClickListener(this);

		mTextViewName				= (TextView)findViewById(R.id.tv_name);
		mTextViewGender				= (TextView)findViewById(R.id.tv_gender);
		mTextViewBirthday			= (TextView)findViewById(R.id.tv_birthday);
		mTextViewIntegral			= (TextView)findViewById(R.id.tv_integral);
		mTextViewGrade				= (TextView)findViewById(R.id.tv_grade);
		mTextViewMobile				= (TextView)findViewById(R.id.tv_mobile);

		mCircularImage				= (CircularImage)findViewById(R.id.ci_image);
		mProgressBar 				= (ProgressBar)findViewById(R.id.pb);

		// Inflated with no parent, so the same view serves every showing of the popup.
		mPopView = LayoutInflater.from(this).inflate(R.layout.activity_gender_select, null);
		View textViewMan = mPopView.findViewById(R.id.tv_man);
		View textViewWoman = mPopView.findViewById(R.id.tv_woman);

		textViewMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

				mTextViewGender.setText("男");
				// Gender is sent as a string code, "1" for 男, matching the Gender == 1 test in
				// UserResultCallback.
				updateAccount("Gender", "1");

				// Keeps the popup's marks and colours in step with this choice for its next
				// opening.
				mPopView.findViewById(R.id.iv_man).setVisibility(View.VISIBLE);
				mPopView.findViewById(R.id.iv_woman).setVisibility(View.INVISIBLE);

				((TextView)mPopView.findViewById(R.id.tv_man)).setTextColor(getResources().getColor(R.color.gender_seleced));
				((TextView)mPopView.findViewById(R.id.tv_woman)).setTextColor(getResources().getColor(R.color.gender_unseleced));

			}
		});

		textViewWoman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

				mTextViewGender.setText("女");
				// "0" is the code for 女.
				updateAccount("Gender", "0");

				mPopView.findViewById(R.id.iv_man).setVisibility(View.INVISIBLE);
				mPopView.findViewById(R.id.iv_woman).setVisibility(View.VISIBLE);

				((TextView)mPopView.findViewById(R.id.tv_man)).setTextColor(getResources().getColor(R.color.gender_unseleced));
				((TextView)mPopView.findViewById(R.id.tv_woman)).setTextColor(getResources().getColor(R.color.gender_seleced));

			}
		});

		// The last argument true makes the popup focusable so it can take touches.
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);


		birthdayPicker = new DateTimePickDialogUtil(PersonalInfoActivity.this, showDate);
		// The picked date string goes unchanged both to the label and to the server.
		mAlertDialog = birthdayPicker.dateTimePicKDialog(new DateTimePickDialogUtil.DateSelectdCallback() {
			@Override
			public void onDateSelected(String dateString) {
				mTextViewBirthday.setText(dateString);
				updateAccount("Birthday", dateString);
			}
		});
	}

	/**
	 * Builds form fields userId, column, value and token. For example, choosing 女 posts column
	 * Gender with value 0. UpdateResultCallBack only logs the outcome, so the label already
	 * changed on screen stays as it is even if the request fails.
	 */
	public void updateAccount(String column, String value){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", ""+SharedPreferencesUtil.getInstance().getInt("login_user_id", 0));
		map.put("column", column);
		map.put("value", value);
		map.put("token", SharedPreferencesUtil.getInstance().getString("login_token", "0"));
		OkHttpClientManager.postAsyn(Config.SrvIp + "/account/updateAccount", new UpdateResultCallBack(), map);
	}

	@Override
	public void onClick(View v) {
		// Built for every click, but only the nickname and name cases use it.
		Intent intent = new Intent(this,EditInfoActivity.class);
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_image:
				mMyCamera.showPhotoAndProcess();
				break;
			case R.id.rl_nickname:
				// EditInfoActivity gets the title, the server column name and the current label
				// text. Request code 40001 routes its reply back to the nickname label.
				intent.putExtra("title", "昵称");
				intent.putExtra("column", "Nickname");
				intent.putExtra("value", mTextViewNickName.getText());
				startActivityForResult(intent, 40001);
				break;
			case R.id.rl_name:
				intent.putExtra("title", "姓名");
				intent.putExtra("column", "Username");
				intent.putExtra("value", mTextViewName.getText());
				// 40002 routes the reply to the name label.
				startActivityForResult(intent, 40002);
				break;
			case R.id.rl_gender:

				// Sets a background and dims the window to half opacity. poponDismissListener
				// restores full opacity however the popup closes.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				backgroundAlpha(0.5f);
				mPopupWindow.setOnDismissListener(new poponDismissListener());

				mPopupWindow.showAtLocation(mLinearLayout, Gravity.BOTTOM, 0, 0);

				// Animation, outside touch and focus are set after showAtLocation, so update() is
				// called to apply them to the popup already on screen.
				mPopupWindow.setAnimationStyle(R.style.app_pop);

				mPopupWindow.setOutsideTouchable(true);

				mPopupWindow.setFocusable(true);

				mPopupWindow.update();

				break;
			case R.id.rl_birthday:
				// A non-empty label becomes the picker's start date; otherwise the picker keeps
				// the last start date it was given.
				if(mTextViewBirthday.getText().length()>0){
					birthdayPicker.setInitDateTime(mTextViewBirthday.getText().toString());
				}
				birthdayPicker.init(birthdayPicker.getDatePicker());
				mAlertDialog.show();
				break;
			case R.id.rl_social:
				startActivity(new Intent(this,SocialAccountActivity.class));
				break;
			case R.id.rl_reset:
				String mobile = SharedPreferencesUtil.getInstance().getString("login_mobile", "");
				// Opens the password reset flow with the stored mobile number and isJumpToLogin
				// set to false.
				startActivity(new Intent(this,ForgetPasswordSecondActivity.class).putExtra("mobile", mobile).putExtra("isJumpToLogin", false));
				break;
			case R.id.rl_setting:
				startActivity(new Intent(this,SettingActivity.class));
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			returnValue = data.getStringExtra("value");
		}

		// 40001 and 40002 come from the EditInfoActivity launches in onClick, and 200 comes from
		// the crop intent in updataUiForPhotoPath. Every code, including 200 after its own
		// handling, reaches MyCamera.
		switch (requestCode) {
			case 40001:
				mTextViewNickName.setText(returnValue);
				break;
			case 40002:
				mTextViewName.setText(returnValue);
				break;
			case 200:
				if(resultCode==RESULT_OK){
					// Reads the bitmap from the data extra, which the crop intent requested with
					// return-data.
					Bitmap bmap = data.getParcelableExtra("data");
					File dirFile = new File(getFilesDir().toString() + "/temp");
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					// A fixed path, so each upload overwrites the previous file.
					// onHandleReturnResult deletes it once the server returns an image URL.
					File file = new File(getFilesDir().toString() + "/temp/temp.png");
					if(!file.exists()){
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The quality value 100 has no effect for PNG, which is lossless.
					bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Uploads the file under the multipart field name file. The server reply comes
					// back through onHandleReturnResult.
					HttpMultipartPost post = new HttpMultipartPost(this,
							Config.SrvIp+"/imgUpload", "file", new File[]{file});
					post.setUploadImageResult(this);
					post.execute();
				}
				// falls through: the camera helper also handles this result
			default:
				// Both path callbacks return the same file, faceimage0.jpg in the external cache
				// directory.
				mMyCamera.processonActivityResult(requestCode, resultCode, data, new MyCamera.TakePhotoInterface() {
					@Override
					public String getTakingPicturePath() {
						return CacheUtils.getExternalCachePath(PersonalInfoActivity.this)+"faceimage0.jpg";
					}
					@Override
					public String getTakingCellPicturePath() {
						return CacheUtils.getExternalCachePath(PersonalInfoActivity.this)+"faceimage0.jpg";
					}
				});
				break;
		}

	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// 0.5 dims this window while the gender popup is open, and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Undoes the dimming from the gender click whenever the popup closes, whether by a choice or a
	 * touch outside it.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * Fills the profile from the server. Empty text fields show a placeholder, and any Gender
	 * other than 1 shows 女. onError says so and hides the progress bar.
	 */
	public class UserResultCallback extends OkHttpClientManager.ResultCallback<UserData> {

		@Override
		public void onError(Request request, Exception e) {
			ExtUtils.shortToast(PersonalInfoActivity.this, "操作失败，请稍后再试");
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onResponse(UserData response) {
			// A non-null data object counts as success. Otherwise a non-empty error code leads to
			// logout, and an empty one leaves the screen as it is.
			if(response.data != null){
				mTextViewNickName.setText(ExtUtils.isEmpty(response.data.Nickname) ? "未填写" : response.data.Nickname);
				mTextViewName.setText(ExtUtils.isEmpty(response.data.Username) ? "未填写" : response.data.Username);
				mTextViewGender.setText(response.data.Gender == 1 ? "男" : "女");
				mTextViewBirthday.setText(ExtUtils.isEmpty(response.data.Birthday) ? "未填写" : response.data.Birthday);
				if(ExtUtils.isNotEmpty(response.data.Birthday)){
					birthdayPicker.setInitDateTime(response.data.Birthday);
				}
				// Integral and Grade are shown as numeric text and have no placeholder.
				mTextViewIntegral.setText(response.data.Integral+"");
				mTextViewGrade.setText(response.data.Grade+"");
				mTextViewMobile.setText(ExtUtils.isEmpty(response.data.Mobile) ? "未绑定" : response.data.Mobile);

				if(ExtUtils.isNotEmpty(response.data.UserImageUrl)){
					// The server returns a path, which is appended to Config.SrvIp.
					OkHttpClientManager.displayImage(mCircularImage, Config.SrvIp + response.data.UserImageUrl);
				}else{
					mCircularImage.setImageResource(R.drawable.default_head);
				}

				mProgressBar.setVisibility(View.GONE);
				mCircularImage.setVisibility(View.VISIBLE);
				// Syncs the popup marks and colours with the loaded gender using the same rule as
				// the label: 1 means 男 and anything else 女.
				if(response.data.Gender==1){
					mPopView.findViewById(R.id.iv_man).setVisibility(View.VISIBLE);
					mPopView.findViewById(R.id.iv_woman).setVisibility(View.INVISIBLE);

					((TextView)mPopView.findViewById(R.id.tv_man)).setTextColor(getResources().getColor(R.color.gender_seleced));
					((TextView)mPopView.findViewById(R.id.tv_woman)).setTextColor(getResources().getColor(R.color.gender_unseleced));
				}else{
					mPopView.findViewById(R.id.iv_man).setVisibility(View.INVISIBLE);
					mPopView.findViewById(R.id.iv_woman).setVisibility(View.VISIBLE);

					((TextView)mPopView.findViewById(R.id.tv_man)).setTextColor(getResources().getColor(R.color.gender_unseleced));
					((TextView)mPopView.findViewById(R.id.tv_woman)).setTextColor(getResources().getColor(R.color.gender_seleced));
				}
			}else if(ExtUtils.isNotEmpty(response.error)){
				// Only these three codes get a toast, but any non-empty error logs the user out,
				// opens LoginActivity and closes this screen.
				if("miss_mobile".equals(response.error) || "miss_token".equals(response.error)){
					ExtUtils.shortToast(PersonalInfoActivity.this, "缺少参数，请重新登录");
				}else if("require_login".equals(response.error) ){
					ExtUtils.shortToast(PersonalInfoActivity.this, "登录信息失效，请重新登录");
				}
				ExtUtils.logout();
				startActivity(new Intent(PersonalInfoActivity.this, LoginActivity.class));
				finish();
			}
		}
	}

	/**
	 * Logs only. It does not check the response content and does not touch the UI.
	 */
	public class UpdateResultCallBack extends OkHttpClientManager.ResultCallback<BaseData>{

		@Override
		public void onError(Request request, Exception e) {
			ExtUtils.errorLog(TAG, "update account error");
		}

		@Override
		public void onResponse(BaseData response) {
			ExtUtils.infoLog(TAG, "update account success");
		}
		
	}

	/**
	 * Finishes the enclosing activity on whatever intent it receives; it is registered only for
	 * FINISH_TAG.
	 */
	public class FinishBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			PersonalInfoActivity.this.finish();
		}
	}

	@Override
	public void updataUiForPhotoPath(String pathString) {
		// Asks the system crop action for a 1:1 crop at 150x150, returned inline. The result
		// arrives in onActivityResult with request code 200.
		Uri mUri = Uri.fromFile((new File(pathString)));
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 200);
	}

	@Override
	public void onHandleReturnResult(String content) {
		try{
			// Acts only when the reply contains imageUrl: it saves the URL to the account, shows
			// the avatar, deletes the temp PNG and refreshes the main screen. A reply without that
			// key does nothing, and a parse or other exception shows the failure toast.
			JSONObject obj = new JSONObject(content);
			if(obj.has("imageUrl")){
				String imageUrl = obj.getString("imageUrl");
				ExtUtils.errorLog(TAG, imageUrl);
				updateAccount("UserImageUrl",imageUrl);
				OkHttpClientManager.displayImage(mCircularImage, Config.SrvIp + imageUrl);
				
				File file = new File(getFilesDir().toString() + "/temp/temp.png");
				if(file.exists()){
					file.delete();
				}
				// Refreshes the main screen held by CacheData after the avatar change.
				CacheData.getInstance().getMain().toRefresh();
			}
		}catch (Exception e) {
			ExtUtils.shortToast(this, "操作失败，请稍后再试");
		}
	}

}
