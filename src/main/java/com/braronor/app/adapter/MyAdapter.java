/*
 * Builds an item_xuanze view that shows one image, loaded with xUtils BitmapUtils from the URL
 * given to setImage. It is a plain class, not an Android adapter, so callers invoke getView
 * themselves, and the position and parent arguments are not read. When no image has been set, the
 * view is returned without starting a load. A completed load shows the bitmap and saves it as
 * ffffffff.jpg under the image folder on external storage, and a failed load shows a toast.
 */
package com.braronor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MyAdapter {
	 private  Context mcontext;
	    private LayoutInflater listContainer;
	    private static final String ALBUM_PATH = Environment//保存下载图片的文件夹
	            .getExternalStorageDirectory() + "/image/";
	    /**
	     * Must be set before getView for a load to start. Changing it later has no effect until
	     * getView runs again.
	     */
	    private String image ;

		    public void setImage(String image) {
				this.image = image;
			}
		public MyAdapter(Context context) {
	        this.mcontext=context;
	        listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文

	    }

	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        //自定义视图
	        Log.e("method", "getView");
	       ViewHolder viewHolder;
	        // The view is inflated only when no convertView is passed in. Otherwise its ViewHolder
	        // is read back from the tag.
	        if (convertView == null) {

	            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_xuanze, null);
	            viewHolder = new ViewHolder();
	  
	            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_xuanze_image);
	            convertView.setTag(viewHolder);
	        } else {

	            viewHolder=(ViewHolder) convertView.getTag();
	        }
	       if (image !=null){
	           
	            // A new BitmapUtils is created on every call.
	            final BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
	            final ViewHolder holder=viewHolder;
	            bitmapUtils.display(viewHolder.image,image, new BitmapLoadCallBack<View>(){
	                @Override
	                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
	                holder.image.setImageBitmap(bitmap);
	                    // Every completed load writes to the same file, so only the last loaded
	                    // image stays on disk.
	                    downloadImage(bitmap);
	                }
	                @Override
	                public void onLoadFailed(View container, String uri, Drawable drawable) {

	                    // A failed load shows a short toast. No placeholder image is set.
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
	        File mFile = new File(ALBUM_PATH, "ffffffff.jpg");
	        FileOutputStream os;
	        try {
	            os = new FileOutputStream(mFile);
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
	            os.flush();
	            os.close();
	        } catch (Exception e) {
	            // Write failures are printed and swallowed, so the displayed image is unaffected.
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Stored as the view's tag. getView fills only its image field.
	     */
	    class ViewHolder {
	        ImageView image;
	        TextView zuowei;
	        TextView shoudong;
	        TextView qiyou;
	        TextView nianxian;
	        TextView name;
	        TextView money;
	    }
}
