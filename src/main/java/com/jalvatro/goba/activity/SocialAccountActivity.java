/*
 * Shows the social account layout; the back icon is the only view with a listener.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvatro.goba.R;

/**
 * 社交账号
 */
public class SocialAccountActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_account);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Any click finishes the page, because this listener is attached to nothing else.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
