/*
 * Shows four fixed help questions and forwards the one the user taps. initView registers this
 * activity as click listener on each question row, on each question text and on the back button,
 * and keeps the question TextViews in txtQuestions. onClick maps either view of a row to that
 * row's text and passes it to toAsk, which hands it to the object from CacheData's getMain and
 * closes the screen.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.jalvatro.goba.R;
import com.jalvatro.goba.util.CacheData;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity implements View.OnClickListener {

	private static final String TAG = HelpActivity.class.getName();

	private ImageButton btnBack;

	/**
	 * Both arrays list the four rows in the same order, so index i in each refers to the same
	 * question.
	 */
	private int[] linearLayoutIDs = { R.id.linearLayout01, R.id.linearLayout02,
			R.id.linearLayout03, R.id.linearLayout04 };
	private int[] txtQuestionIDs = { R.id.txtQuestion01, R.id.txtQuestion02,
			R.id.txtQuestion03, R.id.txtQuestion04 };
	/**
	 * Filled in initView in txtQuestionIDs order; onClick reads the fixed indexes 0 to 3, so
	 * reordering the IDs changes which text each row sends.
	 */
	private List<TextView> txtQuestions = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}

	private void initView() {
		for (int i = 0; i < linearLayoutIDs.length; i++) {
			LinearLayout linearLayout = (LinearLayout) findViewById(linearLayoutIDs[i]);
			linearLayout.setOnClickListener(this);
		}
		for (int i = 0; i < txtQuestionIDs.length; i++) {
			TextView textView = (TextView) findViewById(txtQuestionIDs[i]);
			textView.setOnClickListener(this);
			txtQuestions.add(textView);
		}
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String question;
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// A tap on the row container and a tap on its text send the same question; for example,
		// linearLayout02 or txtQuestion02 both read index 1.
		case R.id.linearLayout01:
		case R.id.txtQuestion01:
			question = (String) txtQuestions.get(0).getText();
			toAsk(question);
			break;
		case R.id.linearLayout02:
		case R.id.txtQuestion02:
			question = (String) txtQuestions.get(1).getText();
			toAsk(question);
			break;
		case R.id.linearLayout03:
		case R.id.txtQuestion03:
			question = (String) txtQuestions.get(2).getText();
			toAsk(question);
			break;
		case R.id.linearLayout04:
		case R.id.txtQuestion04:
			question = (String) txtQuestions.get(3).getText();
			toAsk(question);
			break;
		}
	}

	/**
	 * Logs the question, passes it on, then finishes so the user returns to the previous screen.
	 */
	private void toAsk(String question) {
		Log.e(TAG, "问题=" + question);
		CacheData.getInstance().getMain().askFromHelpActivity(question);
		finish();
	}
}
