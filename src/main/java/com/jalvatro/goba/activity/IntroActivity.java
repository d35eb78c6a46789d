/*
 * Shows five collapsible topic sections, each with a header row, an arrow image, a hidden list and
 * three tappable sample questions. initView looks up all views and registers this activity as the
 * single click listener for the five headers, the fifteen question texts and the back button.
 * onClick either toggles a section, using a per-section boolean to remember whether it is open, or
 * reads a question's text and sends it through toAsk. toAsk passes the text to the object returned
 * by CacheData's getMain and finishes this screen.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.util.CacheData;

public class IntroActivity extends Activity implements View.OnClickListener {
	private ImageButton btnBack;
	/**
	 * Arrow images on the section headers, swapped between the xiangxia and xiangshang drawables
	 * as a section closes or opens.
	 */
	private ImageView iv_hotel, iv_eatery, iv_scenery, iv_pic, iv_weather;
	/**
	 * Header rows; a tap toggles their section.
	 */
	private RelativeLayout rl_hotel, rl_eatery, rl_scenery, rl_pic,
			rl_weather;
	/**
	 * Containers holding each section's question texts; only their visibility changes.
	 */
	private LinearLayout lly_hotel, lly_eatery, lly_scenery, lly_pic,
			lly_weather;
	private TextView tv_hotel1, tv_hotel2, tv_hotel3, tv_eatery1, tv_eatery2,
			tv_eatery3, tv_scenery1, tv_scenery2, tv_scenery3, tv_pic1,
			tv_pic2, tv_pic3, tv_weather1, tv_weather2, tv_weather3;
	/**
	 * Each flag is true while its section is open. They start false, so the first tap on a header
	 * expands it; this matches the screen only while the layout starts each list hidden.
	 */
	private boolean isHotel = false, isEatery = false, isScenery = false,
			isPic = false, isWeather = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		initView();
	}

	private void initView() {
		iv_hotel = (ImageView) findViewById(R.id.iv_hotel);
		iv_eatery = (ImageView) findViewById(R.id.iv_eatery);
		iv_scenery = (ImageView) findViewById(R.id.iv_scenery);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_weather = (ImageView) findViewById(R.id.iv_weather);

		rl_hotel = (RelativeLayout) findViewById(R.id.rl_hotel);
		rl_eatery = (RelativeLayout) findViewById(R.id.rl_eatery);
		rl_scenery = (RelativeLayout) findViewById(R.id.rl_scenery);
		rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
		rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);

		btnBack = (ImageButton) findViewById(R.id.btnBack);

		tv_hotel1 = (TextView) findViewById(R.id.tv_hotel1);
		tv_hotel2 = (TextView) findViewById(R.id.tv_hotel2);
		tv_hotel3 = (TextView) findViewById(R.id.tv_hotel3);
		tv_eatery1 = (TextView) findViewById(R.id.tv_eatery1);
		tv_eatery2 = (TextView) findViewById(R.id.tv_eatery2);
		tv_eatery3 = (TextView) findViewById(R.id.tv_eatery3);
		tv_scenery1 = (TextView) findViewById(R.id.tv_scenery1);
		tv_scenery2 = (TextView) findViewById(R.id.tv_scenery2);
		tv_scenery3 = (TextView) findViewById(R.id.tv_scenery3);
		tv_pic1 = (TextView) findViewById(R.id.tv_pic1);
		tv_pic2 = (TextView) findViewById(R.id.tv_pic2);
		tv_pic3 = (TextView) findViewById(R.id.tv_pic3);
		tv_weather1 = (TextView) findViewById(R.id.tv_weather1);
		tv_weather2 = (TextView) findViewById(R.id.tv_weather2);
		tv_weather3 = (TextView) findViewById(R.id.tv_weather3);

		// Only the question texts, the headers and btnBack get listeners; the lly_ containers
		// themselves are not registered.
		tv_hotel1.setOnClickListener(this);
		tv_hotel2.setOnClickListener(this);
		tv_hotel3.setOnClickListener(this);
		tv_weather1.setOnClickListener(this);
		tv_weather2.setOnClickListener(this);
		tv_weather3.setOnClickListener(this);
		tv_eatery1.setOnClickListener(this);
		tv_eatery2.setOnClickListener(this);
		tv_eatery3.setOnClickListener(this);
		tv_scenery1.setOnClickListener(this);
		tv_scenery2.setOnClickListener(this);
		tv_scenery3.setOnClickListener(this);
		tv_pic1.setOnClickListener(this);
		tv_pic2.setOnClickListener(this);
		tv_pic3.setOnClickListener(this);
		rl_hotel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		rl_eatery.setOnClickListener(this);
		rl_scenery.setOnClickListener(this);
		rl_pic.setOnClickListener(this);
		rl_weather.setOnClickListener(this);

		// These containers are looked up after the listeners are set but still inside onCreate, so
		// they are assigned before any click can arrive.
		lly_hotel = (LinearLayout) findViewById(R.id.lly_hotel);
		lly_eatery = (LinearLayout) findViewById(R.id.lly_eatery);
		lly_scenery = (LinearLayout) findViewById(R.id.lly_scenery);
		lly_pic = (LinearLayout) findViewById(R.id.lly_pic);
		lly_weather = (LinearLayout) findViewById(R.id.lly_weather);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		String question;
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.rl_hotel:
			// When the section is open, show the xiangxia arrow and hide the list with GONE so it
			// takes no space; when it is closed, show xiangshang and make the list VISIBLE. The
			// flag flips after either branch, so two taps return the section to its starting
			// state.
			if (isHotel) {
				iv_hotel.setImageResource(R.drawable.xiangxia);
				lly_hotel.setVisibility(View.GONE);
			} else {
				iv_hotel.setImageResource(R.drawable.xiangshang);
				lly_hotel.setVisibility(View.VISIBLE);

			}
			isHotel = !isHotel;
			break;
		case R.id.tv_hotel1:
			// The text is trimmed before sending, so leading or trailing spaces and line breaks in
			// the layout text are not passed on.
			question = tv_hotel1.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_hotel2:
			question = tv_hotel2.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_hotel3:
			question = tv_hotel3.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.rl_eatery:
			if (isEatery) {
				iv_eatery.setImageResource(R.drawable.xiangxia);
				lly_eatery.setVisibility(View.GONE);
			} else {
				iv_eatery.setImageResource(R.drawable.xiangshang);
				lly_eatery.setVisibility(View.VISIBLE);
			}
			isEatery = !isEatery;
			break;
		case R.id.tv_eatery1:
			question = tv_eatery1.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_eatery2:
			question = tv_eatery2.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_eatery3:
			question = tv_eatery3.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.rl_scenery:
			if (isScenery) {
				iv_scenery.setImageResource(R.drawable.xiangxia);
				lly_scenery.setVisibility(View.GONE);
			} else {
				iv_scenery.setImageResource(R.drawable.xiangshang);
				lly_scenery.setVisibility(View.VISIBLE);
			}
			isScenery = !isScenery;
			break;
		case R.id.tv_scenery1:
			question = tv_scenery1.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_scenery2:
			question = tv_scenery2.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_scenery3:
			question = tv_scenery3.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.rl_pic:
			if (isPic) {
				iv_pic.setImageResource(R.drawable.xiangxia);
				lly_pic.setVisibility(View.GONE);
			} else {
				iv_pic.setImageResource(R.drawable.xiangshang);
				lly_pic.setVisibility(View.VISIBLE);
			}
			isPic = !isPic;
			break;
		case R.id.tv_pic1:
			question = tv_pic1.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_pic2:
			question = tv_pic2.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_pic3:
			question = tv_pic3.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.rl_weather:
			if (isWeather) {
				iv_weather.setImageResource(R.drawable.xiangxia);
				lly_weather.setVisibility(View.GONE);
			} else {
				iv_weather.setImageResource(R.drawable.xiangshang);
				lly_weather.setVisibility(View.VISIBLE);

			}
			isWeather = !isWeather;
			break;
		case R.id.tv_weather1:
			question = tv_weather1.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_weather2:
			question = tv_weather2.getText().toString().trim();
			toAsk(question);
			break;
		case R.id.tv_weather3:
			question = tv_weather3.getText().toString().trim();
			toAsk(question);
			break;

		}
	}

	/**
	 * Unlike the help screen, nothing is logged; the question goes straight to the getMain object
	 * and the screen closes.
	 */
	private void toAsk(String question) {
		CacheData.getInstance().getMain().askFromHelpActivity(question);
		finish();
	}

}
