/*
 * Help screen with a left sliding menu built the same way as in MenuFbFragment, plus two rows that
 * open web page activities: pager_wenti opens ProblemWeb and pager_fuwu opens RuleWeb. onCreate
 * sets the layout, attaches the menu and wires the taps. Each row starts its activity and then
 * finishes this one.
 */
package com.braronor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braronor.app.R;
import com.braronor.app.web.ProblemWeb;
import com.braronor.app.web.RuleWeb;

public class MenuHelpFragment extends FragmentActivity {
    SlidingMenu sm;
    private LinearLayout cehua;
    private RelativeLayout wenti;
    private RelativeLayout fuwu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_pager);
        /* left menu */
        sm = new SlidingMenu(this);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(true);
        sm.setFadeDegree(0.35f);
        sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        sm.setMenu(R.layout.sliding_left);
        getSupportFragmentManager().beginTransaction().replace(R.id.left, new LeftSlidingMenuFragment(sm)).commit();
        // Swiping over the content does not open the menu; the cehua_lin tap below toggles it with
        // animation.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        sm.setMode(SlidingMenu.LEFT);
        cehua = (LinearLayout) findViewById(R.id.cehua_lin);
        cehua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm.toggle(true);
            }
        });
        wenti = (RelativeLayout) findViewById(R.id.pager_wenti);
        fuwu = (RelativeLayout) findViewById(R.id.pager_fuwu);
        wenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuHelpFragment.this,ProblemWeb.class);
                startActivity(intent);
                // finish drops this screen, so Back from the problem page goes past help to
                // whatever came before it.
                finish();
            }
        });
        fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuHelpFragment.this,RuleWeb.class);
                startActivity(intent);
                // Same as the other row: help is finished, so Back from the rules page does not
                // return here.
                finish();
            }
        });
    }
}
