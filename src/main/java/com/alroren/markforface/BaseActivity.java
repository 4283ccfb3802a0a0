package com.alroren.markforface;

import android.app.Activity;

/**
 * The screens' common base.
 */
public class BaseActivity extends Activity {
}
