/*
 * Feeds a list of maps to a ListView as item_bankcar_list rows, one row per map. setListItems must
 * supply the list before the view calls getCount, getItem or getView, because all three read it
 * with no null check. getView inflates a row only when no recycled view is passed in. It keeps the
 * row's three TextViews in a ListItemView stored as the view's tag, then fills them from the map
 * at the same position.
 */
package com.braronor.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braronor.app.R;

import java.util.List;
import java.util.Map;

public class BankCardListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;//用于将XML定义的界面转化成List视图对象
    /**
     * Each map holds String values under card_name, card_num and dingdan. The casts in getView
     * fail on any other value type.
     */
    private List<Map<String, Object>> listItems;//存放控件数据

    public BankCardListAdapter(Context context) {
        this.context = context;
        listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
    }

    public void setListItems(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }
    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        Log.e("method", "getView");
        ListItemView listItemView = null;

        // A recycled convertView already carries its ListItemView tag, so inflate and findViewById
        // run once per row view and not on every bind.
        if (convertView == null) {
            listItemView = new ListItemView();
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.item_bankcar_list, null);

            //获取控件对象
            listItemView.card_name = (TextView) convertView.findViewById(R.id.bank_name);
            listItemView.card_num = (TextView) convertView.findViewById(R.id.bankcar_num);
            listItemView.id = (TextView) convertView.findViewById(R.id.bank_id);

            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文字
        listItemView.card_name.setText((String) listItems.get(position).get("card_name"));
        listItemView.card_num.setText((String) listItems.get(position).get("card_num"));
        // The id text shows the value stored under dingdan, not under a key named id.
        listItemView.id.setText((String) listItems.get(position).get("dingdan"));

        return convertView;
    }

    /**
     * Kept as the row view's tag so getView can reach the three TextViews without looking them up
     * again.
     */
    public final class ListItemView {    //自定义控件集合
        public TextView card_name;
        public TextView card_num;
        public TextView id;
    }
}
