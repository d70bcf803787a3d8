/*
 * Shows two tabs in ziliao_frame, car details and lending records, switched by two radio buttons.
 * setFragment adds the detail fragment at launch, and each click hides whichever fragments exist,
 * then shows the chosen one or adds it the first time. The tags "ONE" and "TWO" let setFragment
 * find the fragments again after recreation.
 */
package com.braronor.app.acvitity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braronor.app.R;
import com.braronor.app.fragment.CarXiangqingFragment;
import com.braronor.app.fragment.LendJLFragment;

public class CarZiliaoActivity extends FragmentActivity implements View.OnClickListener{
	private  RadioButton ll_xiangqing;
	private  RadioButton ll_jilu;
	/**
	 * Set in setFragment, which onCreate calls before any click can reach onClick.
	 */
	private FragmentManager fm;
	private LendJLFragment fragment2;
	private CarXiangqingFragment fragment1;
	private TextView fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carziliao_avtivity);
		init();
		setFragment();
	}
	public void init() {
		ll_xiangqing = (RadioButton) this.findViewById(R.id.cheliangxiangqing_Rb);
		ll_jilu = (RadioButton) this.findViewById(R.id.chuzu_Rb);
		fanhui = (TextView) this.findViewById(R.id.ziliao_fanhui);
		ll_xiangqing.setOnClickListener(this);
		ll_jilu.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}
	/**
	 * Adds the detail fragment right away, so the first tab has content before any click. When the
	 * activity is recreated the system has restored the fragments, so they are taken up instead.
	 */
	public void setFragment(){
		fm = getSupportFragmentManager();
		fragment1 = (CarXiangqingFragment) fm.findFragmentByTag("ONE");
		fragment2 = (LendJLFragment) fm.findFragmentByTag("TWO");
		if (fragment1 != null) {
			return;
		}
		FragmentTransaction bt = fm.beginTransaction();
		fragment1 = new CarXiangqingFragment();
		bt.add(R.id.ziliao_frame,fragment1, "ONE");
		bt.commit();  
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Each click, the back label included, hides both fragments first, so only the chosen tab
		// remains visible.
		FragmentTransaction ft = fm.beginTransaction();
		hideFragments(ft);
		switch (v.getId()) {
		case R.id.ziliao_fanhui:
			finish();
			break;
		case R.id.cheliangxiangqing_Rb:
			if (fragment1 == null) {//如果fragment1为空，则创建一个并添加到界面上
				fragment1 = new CarXiangqingFragment();
				ft.add(R.id.ziliao_frame, fragment1, "ONE");
			} else {  //如果不为空，则直接将它显示出来
				ft.show(fragment1);
			}
			break; 
		case R.id.chuzu_Rb:
			// The record fragment is created only on the first click of its tab, never in
			// setFragment.
			if (fragment2 == null) {
				fragment2 = new LendJLFragment();
				ft.add(R.id.ziliao_frame, fragment2, "TWO");
			} else {
				ft.show(fragment2);
			}
			break; 
		default:
			break;
		}
		// One commit applies the hide and the show or add together, so no frame shows both tabs.
		ft.commit();
	}
	/** 
	 * 将所有的Fragment都置为隐藏状态 
	 */  
	private void hideFragments(FragmentTransaction ft) { 
		// 如果不为空，就先隐藏起来  
		if (fragment1 != null) {  
			ft.hide(fragment1);  
		}  
		if (fragment2 != null) {  
			ft.hide(fragment2);  
		}  

	}  
}
