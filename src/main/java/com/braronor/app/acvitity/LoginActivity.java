package com.braronor.app.acvitity;

import android.app.Activity;

/** SKELETON: to be written. */
public class LoginActivity extends Activity {
}
