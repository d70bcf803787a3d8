/*
 * Binds each map in a list to an item_aichechuzu row. Code strings become an icon and a status
 * label, and an image is loaded from a URL with xUtils BitmapUtils. getView takes the row's
 * ViewHolder from the view tag and resets each optional field before filling it. Each bind with an
 * img value starts a new asynchronous load. When the load completes, the bitmap is shown and
 * downloadImage also writes it as a JPEG under the image folder on external storage. setListItems
 * must run before getCount or getItem is called.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.braronor.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Binds maps to item_aichechuzu rows. name is required. chexing, zhuangtai, chepai, money, id and
 * img are optional: when null or empty the row shows nothing for them.
 */
public class ChuzuListViewAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater listContainer;//用于将XML定义的界面转化成List视图对象
    /**
     * Set by setListItems. getCount and getItem read it with no null check, while getView skips
     * binding when it is null.
     */
    private List<Map<String, Object>> listItems;//存放控件数据
    /**
     * Evaluated once when the class loads: the external storage root followed by /image/.
     */
    private static final String ALBUM_PATH = Environment//保存下载图片的文件夹
            .getExternalStorageDirectory() + "/image/";
    public ChuzuListViewAdapter(Context context) {
        this.mcontext = context;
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
        // The position is returned as the id, so an id matches a row only while the list order is
        // unchanged.
        return position;
    }

    /**
     * Builds a dialog titled with the info value and showing the detail value as its message.
     * detail must be non-null because toString is called on it.
     */
    private void showDetailInfo(int clickID) {
        new AlertDialog.Builder(mcontext)
                .setTitle(
                        "物品详情：" + listItems.get(clickID).get("info"))
                .setMessage(listItems.get(clickID).get("detail").toString())
                .setPositiveButton("确定", null).show();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        Log.e("method", "getView");
        ViewHolder viewHolder;
        // A row view is inflated only once. Later binds reuse it and read the ViewHolder back from
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_aichechuzu, null);
            viewHolder = new ViewHolder();
            viewHolder.chepai = (TextView) convertView.findViewById(R.id.item_chepai);
            // The name text goes into the view with id item_chexing, while the chexing field holds
            // the icon view item_shoudong.
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_chexing);
            viewHolder.zhuangtai = (TextView) convertView.findViewById(R.id.item_zhuangtai);
            viewHolder.money = (TextView) convertView.findViewById(R.id.item_money);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.item_images);
            viewHolder.chexing = (ImageView) convertView.findViewById(R.id.item_shoudong);
            viewHolder.id = (TextView) convertView.findViewById(R.id.aiche_id_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
    // A field missing below is cleared, so a recycled view shows nothing of the row it last showed.
    if (listItems != null){
        Map<String,Object> map = listItems.get(position);
        // The background is cleared first so that a row with no chexing code drops the icon left
        // by the recycled row.
        viewHolder.chexing.setBackgroundDrawable(null);
        // For a null value, !"".equals(null) is true and the null test then fails, so both null
        // and "" skip the icon lookup.
        if (!"".equals(map.get("chexing")) && map.get("chexing") != null) {
            // "1" selects drawable zi and "2" selects shou. Any other value shows no icon.
            if ("1".equals(map.get("chexing").toString())) {
                viewHolder.chexing.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.zi));
            } else if ("2".equals(map.get("chexing").toString())) {
                viewHolder.chexing.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.shou));
            }

        }
        viewHolder.name.setText(map.get("name").toString());
        Log.e("rentorder", "rentorder_map.get=" + map.get("zhuangtai"));
        // Cleared before the status codes are checked, so an unknown code leaves the label empty
        // instead of showing the recycled row's label.
        viewHolder.zhuangtai.setText("");
        if (!"".equals(map.get("zhuangtai")) && map.get("zhuangtai") != null) {
            // Codes 1 to 4 each pick one status label. Any other code shows no label.
            if ("2".equals(map.get("zhuangtai").toString())) {
                viewHolder.zhuangtai.setText("空闲中");
            } else if ("1".equals(map.get("zhuangtai").toString())) {
                viewHolder.zhuangtai.setText("离线中");
            } else if ("3".equals(map.get("zhuangtai").toString())) {
                viewHolder.zhuangtai.setText("预定中");
            } else if ("4".equals(map.get("zhuangtai").toString())) {
                viewHolder.zhuangtai.setText("出行中");
            }
        }
        Log.e("rentorder", "rentorder_map.get=" + map.get("chepai"));
        if (!"".equals(map.get("chepai")) && map.get("chepai") != null) {
            viewHolder.chepai.setText(map.get("chepai").toString());
        } else {
            viewHolder.chepai.setText("");
        }
        // toString accepts any value type, so a number stored under money, such as 12.5, shows as
        // "12.5".
        if (!"".equals(map.get("money")) && map.get("money") != null) {
            viewHolder.money.setText(map.get("money").toString());
        } else {
            viewHolder.money.setText("");
        }
        if (!"".equals(map.get("id")) && map.get("id") != null) {
        viewHolder.id.setText(map.get("id").toString());
    } else {
        viewHolder.id.setText("");
    }
        if (!"".equals(map.get("img")) && map.get("img") != null) {
            //xUtils获取图片
            final BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
            // Copied into a final local so the anonymous callback can reach the image view of this
            // bind.
            final ViewHolder holder = viewHolder;
            bitmapUtils.display(viewHolder.img,map.get("img").toString(), new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    holder.img.setImageBitmap(bitmap);
                    // Every completed load writes to the same file aa5555.jpg, so only the most
                    // recently loaded image stays on disk.
                    downloadImage(bitmap);
                }
                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    // A failed load is only logged. No placeholder image is set here.
                    Log.i("图片未知错误","图片未知错误=图片未知错误");
                            }
                        });
        } else {
            // With no img value the image is cleared, so the recycled row's picture does not show.
            viewHolder.img.setImageDrawable(null);
        }


    }
        return convertView;
    }
    /***
     * 保存当前图片到本地
     */
    private void downloadImage(Bitmap bitmap) {
        File f = new File(ALBUM_PATH);
        if (!f.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be created, the failure
            // shows up as an exception from FileOutputStream, which is caught below.
            f.mkdirs();
        }
        File mFile = new File(ALBUM_PATH, "aa5555.jpg");
        FileOutputStream os;
        try {
            os = new FileOutputStream(mFile);
            // Quality 100 is the highest JPEG quality Bitmap.compress accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Any failure while writing is printed and swallowed, so the row still displays.
            e.printStackTrace();
        }
    }

    public final class ListItemView {    //自定义控件集合
        public TextView chepai;
        public TextView name;
        public TextView money;
        public TextView zhuangtai;
        public ImageView image;
        public ImageView chexing;
        public TextView id;
    }
    /**
     * Holds the seven views found once per inflated row. getView stores it as the view's tag.
     */
    class ViewHolder {
        TextView id;
        TextView chepai;
        TextView name;
        TextView money;
        TextView zhuangtai;
        ImageView img;
        ImageView chexing;
    }



}
