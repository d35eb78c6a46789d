/*
 * Covers language choice from settings. Settings starts the language screen for a result, and the
 * test builds that screen from the captured intent, picks the second choice in both groups and
 * saves. It then feeds the result back into settings, which must store both codes under the
 * setting keys and show them in its summary line. A second visit must show the stored choice and,
 * on back, return RESULT_CANCELED. The final receiveResult writes zh_cn back through the same
 * path.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void chosenLanguagesAreStoredBySettingsAndBackChangesNothing() {
        TestServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btnLanguageSetting).performClick();
        // Captures the intent and request code settings used, so the result can be delivered to
        // that same request later.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class, asked.intent).setup().get();
        // On entry the first choice of each group is checked; after the second ones are clicked,
        // save returns en_us for both.
        assertTrue(((RadioButton) a.findViewById(R.id.radioInput0)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.radioOutput0)).isChecked());
        a.findViewById(R.id.radioInput1).performClick();
        a.findViewById(R.id.radioOutput1).performClick();
        a.findViewById(R.id.btnSave).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("en_us", result.getStringExtra("inputLanguage"));
        assertEquals("en_us", result.getStringExtra("outputLanguage"));
        // Delivers the saved result to settings; the next three asserts check it stored both keys
        // and rebuilt the summary text.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals("en_us", SharedPreferencesUtil.getInstance().getString("setting_input_language", ""));
        assertEquals("en_us", SharedPreferencesUtil.getInstance().getString("setting_output_language", ""));
        assertEquals("INPUT:English，OUTPUT:English", ((TextView) settings.findViewById(R.id.txtLanguage)).getText().toString());

        settings.findViewById(R.id.btnLanguageSetting).performClick();
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radioInput1)).isChecked());
        // Back gives RESULT_CANCELED and no result is delivered, so settings keeps en_us.
        again.findViewById(R.id.btnBack).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("inputLanguage", "zh_cn").putExtra("outputLanguage", "zh_cn")); // as it was for later tests
    }
}
