/*
 * Lets the Umeng share library handle WeChat callbacks through its base activity.
 */
package com.braronor.app;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
