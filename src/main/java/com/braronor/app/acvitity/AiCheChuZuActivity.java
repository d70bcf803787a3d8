package com.braronor.app.acvitity;

import android.app.Activity;

/** SKELETON: to be written. */
public class AiCheChuZuActivity extends Activity {
}
