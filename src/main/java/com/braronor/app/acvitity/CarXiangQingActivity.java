package com.braronor.app.acvitity;

import android.app.Activity;

/** SKELETON: to be written. */
public class CarXiangQingActivity extends Activity {
}
