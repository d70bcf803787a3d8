/*
 * Left sliding-menu fragment that lists fixed labels in a ListView through LeftListAdapter and
 * turns each tap into an activity launch. getListItems turns goodsNames into maps keyed "name",
 * the form the adapter is given, while getData returns the same labels in the same order as plain
 * strings. Positions 0 to 2 are blank labels, 3 restarts MainActivity, and 4 to 7 each start their
 * own target class. switchFragment hands a fragment over to the host only when the host is a
 * MainActivity.
 */
package com.braronor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braronor.app.R;
import com.braronor.app.acvitity.DaohangActivity;
import com.braronor.app.acvitity.MainActivity;
import com.braronor.app.adapter.LeftListAdapter;
import com.braronor.app.web.About_us_Web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression is needed because of the constructor that takes a SlidingMenu. The
 * no-argument constructor lets the system re-create the fragment, and in that case sm stays null.
 */
@SuppressLint("ValidFragment")
public class LeftSlidingMenuFragment extends Fragment implements  AdapterView.OnItemClickListener{
	SlidingMenu sm;
	View view;
	private Button bar_text;
	private  FragmentManager fm;
	private RelativeLayout bar;
	private List<Map<String,Object>> listItems;
	private ListView listView;
	private LeftListAdapter listViewAdapter;
	/**
	 * Array order is the position order that onItemClick switches on. Reordering labels here means
	 * changing the cases to match.
	 */
	private String[] goodsNames = {
		" "," "," ","首页","帮助中心","用户反馈","导航","关于我们"
	};


	public LeftSlidingMenuFragment(){}
	public LeftSlidingMenuFragment(SlidingMenu sm) {
		this.sm = sm;
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_slidingmenu_left,
				container, false);

		listView=(ListView) view.findViewById(R.id.left_listView1); 
		listItems = getListItems();
		listViewAdapter = new LeftListAdapter(getActivity(), listItems);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(this);
		
		return view;
	}
	public List<String> getData() {
		// 创建一个数组用于添加即将要展示的信息内容
		List<String> data = new ArrayList<String>();

		data.add(" ");
		data.add(" ");
		data.add(" ");
		data.add("首页");
		data.add("帮助中心");
		data.add("用户反馈");
		data.add("导航");
		data.add("关于我们");
		
		
		return data;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parentView, View view,
			int position, long id) {
		Fragment fragment = null;
		boolean flag = false;
    	// The three blank entries at positions 0 to 2 match their cases and do nothing.
    	switch(position){
    	case 0:
    		
    		break;
    	case 1:
    		break;
    	case 2:
    		break;
    	case 3:
    		if (!flag) {
				// The current activity is finished before MainActivity is started, so the old
				// instance does not stay behind the new one.
				getActivity().finish();
                Intent intent =new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                startActivity(intent);
			}
    		break;
    	case 4://帮助中心
    		if (!flag) {
                Intent intent =new Intent();
                intent.setClass(getActivity(), MenuHelpFragment.class);
                startActivity(intent);
			}
    		break;
    	case 5://问题反馈
    		if (!flag) {
    			Intent intent =new Intent();
                intent.setClass(getActivity(), MenuFbFragment.class);
                startActivity(intent);
			}
    		
    		break;
    	case 6://导航
    		if (!flag) {
    			Intent intent =new Intent();
                intent.setClass(getActivity(), DaohangActivity.class);
                startActivity(intent);
			}
    		
    		break;
    	case 7://关于我们
    		if (!flag) {
    			Intent intent =new Intent();
                intent.setClass(getActivity(), About_us_Web.class);
                startActivity(intent);
			}
    		
    		break;
    	}
		if (flag) {
			switchFragment(fragment);
				
		
		} 
		

	

	}
	
	/**
	 * Any host other than MainActivity is ignored without an error.
	 */
	public void switchFragment(Fragment fragment) {
		Activity a = getActivity();
		
		if (a instanceof MainActivity) {
			MainActivity main = (MainActivity) a;
			main.switchFragment(fragment);
		}
		
	;}
	/**
	 * Each label becomes its own map holding one "name" entry, giving one list row per goodsNames
	 * element.
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();	
	
		for(int i =0; i<goodsNames.length; i++){
			
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("name", goodsNames[i]);
			listItems.add(listItem);
		}
			return listItems;
		
	};
	
}
