/*
 * Gives subclasses openActivity, which starts the given activity class from this page.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
