/*
 * Lets the user pick a speech input language and a translation output language, each from a
 * two-option radio group, and returns the choice to the caller. initView reads the current codes
 * from the launching intent's extras and pre-checks the matching buttons. The save button reads
 * the checked buttons, builds a result intent and finishes, while the back button finishes without
 * setting a result.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvatro.goba.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends Activity {
	/**
	 * Codes passed in and out; index 0 of each radio list stands for zh_cn and index 1 for en_us.
	 */
	private static final String SIMPLE_CHINESE = "zh_cn";
	private static final String ENGLISH_US = "en_us";
	private ImageButton btnBack;
	private Button btnSave;
	private List<RadioButton> radioInputButtons = new ArrayList<RadioButton>();
	private List<RadioButton> radioOutputButtons = new ArrayList<RadioButton>();
	private int[] radioInputButtonIDs = { R.id.radioInput0, R.id.radioInput1 };
	private int[] radioOutputButtonIDs = { R.id.radioOutput0,
			R.id.radioOutput1 };
	private RadioGroup radioGroupInput, radioGroupOutput;
	/**
	 * One listener serves both buttons; any other view id is ignored.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				closeCurrentActivity();
				break;
			case R.id.btnSave:
				toSaveLanguageSetting();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		initView();
	}

	private void initView() {
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(mClickListener);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(mClickListener);

		for (int i = 0; i < radioInputButtonIDs.length; i++) {
			RadioButton radioButton = (RadioButton) findViewById(radioInputButtonIDs[i]);
			radioInputButtons.add(radioButton);
		}
		for (int i = 0; i < radioOutputButtonIDs.length; i++) {
			RadioButton radioButton = (RadioButton) findViewById(radioOutputButtonIDs[i]);
			radioOutputButtons.add(radioButton);
		}

		radioGroupInput = (RadioGroup) findViewById(R.id.radioGroupInput);
		radioGroupOutput = (RadioGroup) findViewById(R.id.radioGroupOutput);

		// 传入的当前语音、翻译语言
		String currentInputLanguage = getIntent().getExtras().getString(
				"view.SettingActivity.inputLanguage");
		String currentOutputLanguage = getIntent().getExtras().getString(
				"view.SettingActivity.outputLanguage");

		// Both extras must be present in the launching intent, because initRadioButton calls
		// equals on each value.
		initRadioButton(currentInputLanguage, currentOutputLanguage);

	}

	/**
	 * Checks the button whose code matches; a code other than zh_cn or en_us leaves that group
	 * with nothing checked, for example "fr_fr" checks neither input button.
	 */
	private void initRadioButton(String currentInputLanguage,
			String currentOutputLanguage) {
		if (currentInputLanguage.equals(SIMPLE_CHINESE)) {
			radioInputButtons.get(0).setChecked(true);
		}
		if (currentInputLanguage.equals(ENGLISH_US)) {
			radioInputButtons.get(1).setChecked(true);
		}
		if (currentOutputLanguage.equals(SIMPLE_CHINESE)) {
			radioOutputButtons.get(0).setChecked(true);
		}
		if (currentOutputLanguage.equals(ENGLISH_US)) {
			radioOutputButtons.get(1).setChecked(true);
		}
	}

	// 保存新的语音、翻译语言设置
	private void toSaveLanguageSetting() {
		String inputLanguageSelected = "";
		// If no input button is checked, the code stays empty and the caller receives an empty
		// string; the output group below works the same way.
		switch (radioGroupInput.getCheckedRadioButtonId()) {
		case R.id.radioInput0:
			inputLanguageSelected = SIMPLE_CHINESE;
			break;
		case R.id.radioInput1:
			inputLanguageSelected = ENGLISH_US;
			break;
		default:
			break;
		}

		String outputLanguageSelected = "";
		switch (radioGroupOutput.getCheckedRadioButtonId()) {
		case R.id.radioOutput0:
			outputLanguageSelected = SIMPLE_CHINESE;
			break;
		case R.id.radioOutput1:
			outputLanguageSelected = ENGLISH_US;
			break;
		default:
			break;
		}

		// Results go under the keys inputLanguage and outputLanguage with RESULT_OK; when back is
		// pressed instead, no result is set and the caller sees RESULT_CANCELED.
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("inputLanguage", inputLanguageSelected);
		data.putString("outputLanguage", outputLanguageSelected);
		intent.putExtras(data);
		setResult(Activity.RESULT_OK, intent);
		closeCurrentActivity();
	}

	private void closeCurrentActivity() {
		finish();
	}
}
