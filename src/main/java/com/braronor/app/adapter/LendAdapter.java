/*
 * Binds order maps to item_lend_list rows with five text fields and turns the status code under
 * zhuangtai1 into a label. setListItems must supply the list before getCount, getItem or getView
 * run, since none of them checks it for null. Row views are inflated once and their TextViews kept
 * in a ListItemView tag. Each getView call then rewrites every field from the map at that
 * position, so a recycled row keeps nothing of the order it showed before.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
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

/**
 * Binds order maps to item_lend_list rows. The values under dingdanhao_num,
 * qucheshijian1, huanche_time1 and name are cast to String.
 */
public class LendAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;//用于将XML定义的界面转化成List视图对象
    private List<Map<String, Object>> listItems;//存放控件数据

    public LendAdapter(Context context) {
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
        // The position is returned as the id.
        return position;
    }

    /**
     * Builds a dialog titled with the info value and showing the detail value as its message.
     * detail must be non-null because toString is called on it.
     */
    private void showDetailInfo(int clickID) {
        new AlertDialog.Builder(context)
                .setTitle(
                        "物品详情：" + listItems.get(clickID).get("info"))
                .setMessage(listItems.get(clickID).get("detail").toString())
                .setPositiveButton("确定", null).show();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        Log.e("method", "getView");
        ListItemView listItemView = null;

        // Inflation and the five findViewById calls run only for a new row view. Recycled views
        // give back their holder through getTag.
        if (convertView == null) {
            listItemView = new ListItemView();
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.item_lend_list, null);

            //获取控件对象
            listItemView.dingdanhao_num = (TextView) convertView.findViewById(R.id.leng_dingdan_text);
            // This view shows the label chosen from the code, not the raw zhuangtai1 value.
            listItemView.zhuangtai = (TextView) convertView.findViewById(R.id.leng_dingdanzhuangtai_text);
            listItemView.quchetime = (TextView) convertView.findViewById(R.id.leng_quche_time_text);
            listItemView.huanchetime = (TextView) convertView.findViewById(R.id.leng_huanche_time_text);
            listItemView.name = (TextView) convertView.findViewById(R.id.leng_chename_text);


            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文字
        listItemView.dingdanhao_num.setText((String) listItems.get(position).get("dingdanhao_num"));
        // Codes "1" to "8" in zhuangtai1 each pick one status label. A missing or other code
        // shows no label.
        if("1".equals(listItems.get(position).get("zhuangtai1"))){
            // The string literal is the receiver of equals, so a missing value cannot throw. A
            // value that is not a String, such as Integer 1, matches no branch and falls through
            // to the empty label.
            listItemView.zhuangtai.setText("已支付");

        }else if ("2".equals(listItems.get(position).get("zhuangtai1"))){
            listItemView.zhuangtai.setText("未支付");

        }else if ("3".equals(listItems.get(position).get("zhuangtai1"))){
            listItemView.zhuangtai.setText("已取消");

        }else if ("4".equals(listItems.get(position).get("zhuangtai1"))){
            listItemView.zhuangtai.setText("出行中");
        }else if ("5".equals(listItems.get(position).get("zhuangtai1"))){
        listItemView.zhuangtai.setText("已完成");
    }
        else if ("6".equals(listItems.get(position).get("zhuangtai1"))){
                listItemView.zhuangtai.setText("已确认");

        }else if ("7".equals(listItems.get(position).get("zhuangtai1"))){
                listItemView.zhuangtai.setText("取车中");
        }
        else  if ("8".equals(listItems.get(position).get("zhuangtai1"))){
                listItemView.zhuangtai.setText("还车中");

        } else {
                // Clearing the label here stops a recycled row from keeping the previous order's
                // status.
                listItemView.zhuangtai.setText("");
        }

        // Both time values are cast to String, so each must be a String or null. A null value
        // leaves the TextView empty.
        listItemView.quchetime.setText((String) listItems.get(position).get("qucheshijian1"));
        listItemView.huanchetime.setText((String) listItems.get(position).get("huanche_time1"));
        listItemView.name.setText((String) listItems.get(position).get("name"));

        return convertView;
    }
    /**
     * Holds the five TextViews found once per inflated row. getView stores it as the view's tag.
     */
    public final class ListItemView{    //自定义控件集合
        public TextView dingdanhao_num;
        public TextView zhuangtai;
        public TextView quchetime;
        public TextView huanchetime;
        public TextView name;

    }

}
