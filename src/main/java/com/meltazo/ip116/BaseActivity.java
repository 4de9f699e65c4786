package com.meltazo.ip116;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the alarm-host screens. It sets no content view, so subclasses can still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
