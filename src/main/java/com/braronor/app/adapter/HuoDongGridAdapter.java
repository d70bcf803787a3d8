/*
 * Binds maps to item_huodong_grid cells, each with an id, a title, optional contents and an image
 * loaded from a URL through xUtils BitmapUtils. setListItems must run before getCount or getItem,
 * while getView skips binding while the list is null. Each bind reuses the cell's ViewHolder from
 * the view tag and starts a new asynchronous load. On success the bitmap is shown and
 * downloadImage saves it as huodong.jpg under the image folder on external storage. On failure a
 * short toast appears.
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
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.braronor.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

public class HuoDongGridAdapter extends BaseAdapter {
    private  Context mcontext;
    private List<Map<String, Object>> listItems;
    private LayoutInflater listContainer;
    /**
     * Evaluated once when the class loads: the external storage root followed by /image/.
     */
    private static final String ALBUM_PATH = Environment//保存下载图片的文件夹
            .getExternalStorageDirectory() + "/image/";
    public HuoDongGridAdapter(Context context) {
        this.mcontext=context;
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
        // A cell view is inflated only once. Later binds read its ViewHolder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_huodong_grid, null);
            viewHolder = new ViewHolder();
            //获取控件对象
            viewHolder.id = (TextView) convertView.findViewById(R.id.huodong_id);
            viewHolder.title = (TextView) convertView.findViewById(R.id.huodong_grid_title);
            viewHolder.contents = (TextView) convertView.findViewById(R.id.huodong_grid_contents);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.huodong_grid_img);
            //设置控件集到convertView
            convertView.setTag(viewHolder);
        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
       if (listItems !=null){
            Map<String, Object> map = listItems.get(position);
            // title and id are required. Calling toString on a missing value throws a
            // NullPointerException.
            viewHolder.title.setText(map.get("title").toString());
            viewHolder.id.setText(map.get("id").toString());
            Log.e("huodong_adapter", "huodong_adapter_map.get-title=" + map.get("title").toString());
            // A missing or empty contents clears the text, so a recycled cell shows none of the
            // cell it showed before.
            if (!"".equals(map.get("contents")) &&map.get("contents")!= null)  {
                viewHolder.contents.setText(map.get("contents").toString());
                Log.e("huodong_adapter", "huodong_adapter_map.get-contents=" + map.get("contents").toString());
            } else {
                viewHolder.contents.setText("");
            }
            // image is required as well. This log line calls toString on it before the load
            // starts, so a missing image throws here.
            Log.e("huodong_adapter", "huodong_adapter_map.img=" + map.get("image").toString());
            // A new BitmapUtils is created on every bind.
            final BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
            // Copied into a final local so the anonymous callback can reach this bind's image
            // view.
            final ViewHolder holder=viewHolder;
            bitmapUtils.display(viewHolder.img,map.get("image").toString(), new BitmapLoadCallBack<View>(){
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                holder.img.setImageBitmap(bitmap);
                    // Every successful load writes to huodong.jpg, so only the last loaded image
                    // stays on disk.
                    downloadImage(bitmap);
                }
                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    // A failed load shows a short toast through the adapter's context. No
                    // placeholder image is set.
                    Toast.makeText(mcontext,"未知错误",Toast.LENGTH_SHORT).show();
                }
            });


        }

        return convertView;
    }
    /***
     * 保存当前图片到本地
     */
    private void downloadImage(Bitmap bitmap) {
        File f = new File(ALBUM_PATH);
        if (!f.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be created, the error
            // comes from FileOutputStream and is caught below.
            f.mkdirs();
        }
        File mFile = new File(ALBUM_PATH, "huodong.jpg");
        FileOutputStream os;
        try {
            os = new FileOutputStream(mFile);
            // Quality 100 is the highest JPEG quality Bitmap.compress accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Write failures are printed and swallowed, so the grid still displays.
            e.printStackTrace();
        }
    }

        public final class GirdItemView {    //自定义控件集合
        public TextView title;
        public TextView contents;
        public ImageView image;
        public TextView id;
     }
    /**
     * Holds the four views found once per inflated cell. getView stores it as the view's tag.
     */
    class ViewHolder {
        TextView id;
        TextView title;
        TextView contents;
        ImageView img;
    }
}
