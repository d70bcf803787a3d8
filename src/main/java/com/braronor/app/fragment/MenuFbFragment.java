/*
 * Lets the user type feedback and post it to the server's feedback endpoint, with a left sliding
 * menu. onCreate builds the SlidingMenu, fills it with LeftSlidingMenuFragment and wires two taps:
 * cehua_lin toggles the menu, and tijiao_but passes the EditText text to register. register posts
 * on a new thread, parses the JSON reply and signals handler with what 1 on success or -1
 * otherwise. On what 1, handler shows a toast and, 1.5 seconds later, opens MainActivity and
 * finishes this screen.
 */
package com.braronor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braronor.app.R;
import com.braronor.app.acvitity.MainActivity;
import com.braronor.app.until.HttpUtil;
import com.braronor.app.until.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class MenuFbFragment extends FragmentActivity {
    View view;
    SlidingMenu sm;
    private LinearLayout cehua;
    private EditText shu;
    private Button tijiao;
    /**
     * Activities are constructed on the main thread, so this Handler runs its messages there,
     * where toasts and activity starts belong.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(MenuFbFragment.this, "反馈成功", Toast.LENGTH_SHORT).show();
                    // A second Handler is used only to delay the switch, so the toast stays
                    // visible for 1500 ms before MainActivity opens.
                    Handler handler=new Handler();
                    Runnable runnable=new Runnable() {
                        @Override
                        public void run() {
                            Intent intent=new Intent(MenuFbFragment.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so Back from MainActivity does not
                            // return to the submitted form.
                            finish();
                        }
                    };
                    handler.postDelayed(runnable,1500);

                    break;

                case -1:
                    Toast.makeText(MenuFbFragment.this, "未知错误", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_pager);
        /* left menu */
        sm = new SlidingMenu(this);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(true);
        sm.setFadeDegree(0.35f);
        sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        sm.setMenu(R.layout.sliding_left);
        // LeftSlidingMenuFragment receives sm so it can act on this same menu instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.left, new LeftSlidingMenuFragment(sm)).commit();
        // With TOUCHMODE_NONE, swipes over the content do not open the menu; the cehua tap below
        // toggles it instead, with animation.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        sm.setMode(SlidingMenu.LEFT);
        cehua = (LinearLayout) findViewById(R.id.cehua_lin);
        shu = (EditText) findViewById(R.id.car_name_text);
        tijiao = (Button) findViewById(R.id.tijiao_but);
        cehua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm.toggle(true);
            }
        });
        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed; an empty field is still posted.
                register(shu.getText().toString());
            }
        });
    }
    /**
     * Posts neirong as the "content" form field on a worker thread; the result comes back only
     * through handler.
     */
    private void register(final String neirong){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Local to this submit, so "feedback" is appended only once per request even when
                // two submits run at once.
                String serverUrl = getResources().getString(R.string.serverUrl);
                serverUrl+="feedback";
                Log.i("Opinion", "register_serverUrl=" + serverUrl);
                try{
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("content", neirong);
                    Log.i("Opinion", "_params=" + params);
                    byte[] data =  HttpUtil.httpPost(serverUrl,params);
                    String str2 = new String(data);
                    Log.i("Opinion", "register_str2=" + str2);
                    if(data!=null){
                        String jsonStr= new String(data);
                        Log.i("Opinion", "register_jsonStr=" +jsonStr);
                        // jsonToMap is given the three keys to pull out of the reply.
                        Map<String,Object> map = JsonUtil.jsonToMap(jsonStr, new String[]{"status", "msg", "data"});
                        Log.i("Opinion", "register_map=" +map);
                        // Success is judged by the value under the data key: data "1" leads to
                        // what 1, and any other value leads to -1. A null value there makes
                        // toString throw, and the catch below sends nothing.
                        String status=map.get("data").toString();
                        Log.i("Opinion", "register_status=" +status);
                        if("1".equals(status)){
                            Log.i("Opinion", "反馈成功反馈成功");

                            // A fresh message for each send: a sent one is recycled once
                            // handled and cannot be sent again.
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);

                        }else{
                            Log.i("Opinion", "反馈失败反馈失败");
                            handler.sendEmptyMessage(-1);

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
