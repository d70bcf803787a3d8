/*
 * Collects a car's details and photos and posts them to the server. Tapping a photo slot opens an
 * image picker with its own request code. onActivityResult resolves the chosen file's path and
 * accepts only jpg or png files. It shows the bitmap and stores it as a Base64 JPEG string in the
 * matching car or ren field. The confirm button joins the three car strings into bracketed text
 * and hands it to shangchuan with the form fields, the spinner's transmission label and the stored
 * uid. shangchuan posts on a worker thread and reports back through handler: message 2 opens
 * MyActivity, and message -1 shows an error toast.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.AddCar;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.until.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCarActivity extends Activity implements View.OnClickListener {
	private ImageView  carimage1, carimage2 , carimage3, carimage4, carimage5, carimage6;
	private ImageView  renimage1, renimage2 , renimage3;
	private Button  queding, fanhui;
	private EditText chepai, cheliangleixing, chuzumoney;
	private SharedPreferences sp;
	private String uid,biansu;
	private String serverUrl;
	private Spinner spinner ;
	private String car[];
	/**
	 * Each starts as an empty string and is replaced by a Base64 image once the matching picker
	 * returns, so an unpicked slot is sent as empty text rather than null.
	 */
	private String car1 ="", car2 = "", car3 = "", car4 = "", car5 ="", car6 = "", ren1 = "", ren2 = "", ren3 = "";

	View view;
	private String picPath = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.addcar_activity);
		init();
		spinner();
	}

	private void init() {
		fanhui=(Button) findViewById(R.id.add_car_fanhui);
		chepai=(EditText) findViewById(R.id.addcar_chepai);
		cheliangleixing=(EditText) findViewById(R.id.addcar_xinghao);
		chuzumoney=(EditText) findViewById(R.id.addcar_jiage);

		carimage1=(ImageView) findViewById(R.id.car_image_1);
		carimage2=(ImageView) findViewById(R.id.car_image_2);
		carimage3=(ImageView) findViewById(R.id.car_image_3);
		
		renimage1=(ImageView) findViewById(R.id.ren_image1);
		renimage2=(ImageView) findViewById(R.id.ren_image2);
		renimage3=(ImageView) findViewById(R.id.ren_image3);

		queding=(Button) findViewById(R.id.addcar_queding);
		// uid is read once here; if no uid was stored in "userInfo", the empty default is what
		// reaches the server.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");

		fanhui.setOnClickListener(this);
		queding.setOnClickListener(this);
		
		carimage1.setOnClickListener(this);
		carimage2.setOnClickListener(this);
		carimage3.setOnClickListener(this);
		renimage1.setOnClickListener(this);
		renimage2.setOnClickListener(this);
		renimage3.setOnClickListener(this);

	}
	//车辆变速部分Spinner选择
	private void spinner() {
		// biansu stays null until the listener fires; the first entry is a label like the others,
		// so selecting it sends that text as the transmission.
		spinner = (Spinner)findViewById(R.id.spinner1);			
		String[] arr={"请选择","自动挡","手动挡"};
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
				
		spinner.setAdapter(adapter);		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				android.widget.Spinner mSpinner = (android.widget.Spinner)parent;
				// Stores the label text itself, not the position, and that text is what shangchuan
				// sends as transmission.
				biansu=mSpinner.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(AddCarActivity.this, "没有改变的处理", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	

	//点击事件
	public void onClick(View v) {
		// Request codes tie each picker back to its slot in onActivityResult: 1 to 3 are car
		// photos and 7 to 9 are the ren photos.
		switch (v.getId()) 
		{
			
		//返回按钮
			case R.id.add_car_fanhui:
				this.finish();
				break;
		//车辆照片
			case R.id.car_image_1:
				Intent intent1 = new Intent();
				intent1.setType("image/*");
				intent1.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent1, 1);
			
				break;
			case R.id.car_image_2:			
				Intent intent2 = new Intent();
				intent2.setType("image/*");
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent2, 2);
		
				break;
			case R.id.car_image_3:
				Intent intent3 = new Intent();
				intent3.setType("image/*");
				intent3.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent3, 3);
				break;
				

		//驾驶证和行驶证等照片		
			case R.id.ren_image1:
				Intent intent7 = new Intent();
				intent7.setType("image/*");
				intent7.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent7, 7);
				break;
			case R.id.ren_image2:
				Intent intent8 = new Intent();
				intent8.setType("image/*");
				intent8.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent8, 8);
				break;
			case R.id.ren_image3:
				Intent intent9 = new Intent();
				intent9.setType("image/*");
				intent9.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent9, 9);
				break;

//确认--图片以拼接方式上传
			case R.id.addcar_queding:
						String chepai1 = chepai.getText().toString();
						String cheliangleixing1 = cheliangleixing.getText().toString();
						String chuzumoney1 = chuzumoney.getText().toString();
						List<String> list = new ArrayList<String>();
						list.add(car1);
						list.add(car2);
						list.add(car3);
						car = new String[] {car1, car2, car3};

						// Builds the carphoto value by plain concatenation: car1 "A", car2 "B" and
						// car3 "C" give "[A,B,C]", and with nothing picked the empty strings give
						// "[,,]". The parts are not quoted.
						String tt = "[";
						if (car1 != null) {
							tt += car1;
							tt += ",";
						}

						if (car2 != null) {
							tt += car2;
							tt += ",";
						}

						if (car3 != null) {
							tt += car3;
						}

						tt += "]";
						
						Log.e("汽车图片list", "汽车图片list= " + list);
						Log.e("汽车图片list", "汽车图片car数组= " + car);
					    Log.e("汽车图片car1", "汽车图片car1= " + car1 +
				    		"============" +car2+"=============" +car3); 
						// The handler goes on to my page once the upload has succeeded.
						this.shangchuan(this.uid, chepai1, cheliangleixing1,biansu, 
								chuzumoney1, tt, this.ren1, this.ren2, this.ren3);
						break;
						
			default:
				break;
		}
	}

	/**
	 * Runs the request on a new thread because network calls may not run on the UI thread; tt
	 * carries the joined car photos, and the last three arguments are the ren1 to ren3 Base64
	 * strings.
	 */
	public void shangchuan(final String uid , final String chepai, final String xinghao,final String biansu, 
			final String money, final String tt, final String shenfz, final String jiasb, final String jiaoqx) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
				
					// A Looper is prepared on this worker thread because the failure branch shows
					// a Toast directly from here rather than through handler.
					Looper.prepare();
					serverUrl = getResources().getString(R.string.serverUrl);
					serverUrl += "addcarinfor";				
					final String data;	
					// The message is obtained from handler up front, so the success branch only
					// has to set what and send it.
					Message message = handler.obtainMessage(); 
					
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("plate_no",chepai);
						params.put("car_type",xinghao);
						params.put("transmission",biansu);						
						params.put("price",money);
						params.put("carphoto",tt);
						params.put("idenimg",shenfz);
						params.put("dliceimg",jiasb);
						params.put("jiaoqximg",jiaoqx);
					   Log.e("AddCar", "图片组 = " + tt);
						
					Log.i("AddCar", "AddCar_params="+params);
			
					// Posts params with UTF-8 encoding through HttpUtil; the returned text is
					// parsed into AddCar with Gson below.
					data = HttpUtil.submitPostData(serverUrl, params, "UTF-8");
					Log.i("AddCar", "AddCar_data="+data);	
					
					String json = new String(data);
					Log.i("AddCar", "AddCar_json="+json);	
					
					Gson gson = new Gson();
					final AddCar add= gson.fromJson(json, AddCar.class);
					Log.i("AddCar", "AddCar_renzheng="+add);
							
					if (data != null) {					
						
						// Only status "1" counts as success and sends what 2 to handler; any other
						// status shows its toast from this thread.
						if("1".equals(add.status)){										
							Log.e("AddCar", "add.status ="+"数据录入成功");
							message.what = 2;
							handler.sendMessage(message);
							
						} else {
						Toast.makeText(AddCarActivity.this, "与服务器连接异常", 1000).show();
						}
					}
					} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the request or the parsing reaches the user as message -1
					// on the main thread.
					handler.sendEmptyMessage(-1);
					}
					// The looper quits once a toast has had its time, so the thread ends.
					CommonUtil.quitLooperLater();
					Looper.loop();
				}
			}).start();
	}

		/**
		 * Created with the activity on the main thread, so handleMessage runs there and can show
		 * toasts and start activities. The worker thread sends it what codes 2 and -1.
		 */
		private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					Toast.makeText(AddCarActivity.this, "数据录入成功", Toast.LENGTH_SHORT).show();
//跳转到我的页面
					Intent intent = new Intent(AddCarActivity.this,MyActivity.class);
					startActivity(intent);
					finish();
				    break;
			
				case -1:
					Toast.makeText(AddCarActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
					break;
		
				default: break;
			}
		}
		};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			Log.e("AddCar", "requestCode = " + requestCode);
			Log.e("AddCar", "resultCode = " + resultCode);
			Log.e("AddCar", "data = " + data);	
			// A cancelled picker returns a code other than RESULT_OK and leaves every slot as it
			// was.
			if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
				Log.e("AddCar", "uri = " + uri);
				
				try {
					String[] pojo = {MediaStore.Images.Media.DATA};					
					// Asks the content provider for the file path behind the picked uri. Only that
					// path's suffix decides whether the image is accepted, while the bitmap itself
					// is decoded from the uri stream.
					Cursor cursor = managedQuery(uri, pojo, null, null, null);
			if (cursor != null) {			
				ContentResolver cr = this.getContentResolver();
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(colunm_index);
						
			// 只接受jpg和png图片
			if (path.endsWith("jpg") || path.endsWith("png")) {
								
				// picPath keeps the last accepted path; the OK button in alert resets it to null.
				picPath = path;
				Log.e("AddCar", "picPath = " + picPath);
			
				InputStream in = cr.openInputStream(uri);
				Bitmap originalBitmap = BitmapFactory
							.decodeStream(in);
				in.close();
			// requestCode picks which view shows the image and which field holds its Base64 form;
			// only car1's view also gets the point background.
			if (requestCode == 1) {
							
				carimage1.setImageBitmap(originalBitmap);	
				carimage1.setBackgroundResource(R.drawable.point);
				car1 = Bitmap2StrByBase64(originalBitmap);
				Log.e("AddCar", "car1 = " + car1);
						} 
			else if (requestCode == 2) {
				carimage2.setImageBitmap(originalBitmap);				
				car2 = Bitmap2StrByBase64(originalBitmap);
				Log.e("AddCar", "car2 = " + car2);
						} 
			else if (requestCode == 3) {
				carimage3.setImageBitmap(originalBitmap);				
				car3 = Bitmap2StrByBase64(originalBitmap);
				Log.e("AddCar", "car3 = " + car3);
						} 
			else if (requestCode == 4) {
				carimage4.setImageBitmap(originalBitmap);				
				car4 = Bitmap2StrByBase64(originalBitmap);
				Log.e("AddCar", "car4 = " + car4);
						} 
			else if (requestCode == 5) {
				carimage5.setImageBitmap(originalBitmap);				
				car5 = Bitmap2StrByBase64(originalBitmap);
				Log.e("AddCar", "car5 = " + car5);
						} 
			else if (requestCode == 6) {
				carimage6.setImageBitmap(originalBitmap);				
				car6 = Bitmap2StrByBase64(originalBitmap);
				Log.e("AddCar", "car6 = " + car6);
						} 
				else if (requestCode == 7) {
					renimage1.setImageBitmap(originalBitmap);				
						ren1 = Bitmap2StrByBase64(originalBitmap);
						Log.e("AddCar", "ren1 = " + ren1);
						} 
				else if (requestCode == 8) {
					renimage2.setImageBitmap(originalBitmap);				
						ren2 = Bitmap2StrByBase64(originalBitmap);
						Log.e("AddCar", "ren2 = " + ren2);
						} 
				else if (requestCode == 9) {
					renimage3.setImageBitmap(originalBitmap);				
						ren3 = Bitmap2StrByBase64(originalBitmap);
						Log.e("AddCar", "ren3" + ren3);
						} 
				else{
				alert();
						}

					} else {
				alert();
					}
					
				}

			} catch (Exception e) {
				// Any failure while querying, decoding or encoding shows the same invalid-image
				// dialog as a rejected file type.
				alert();
			}
	}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("您选择的不是有效的图片")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			picPath = null;
		}

		}).create();
		dialog.show(); 
	}


	/**
	 * Compresses at JPEG quality 40 whatever the source format, so a picked png is also sent as
	 * JPEG. NO_WRAP keeps the Base64 on one line so it fits inside the joined carphoto text and
	 * the form values.
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
			byte[] bytes = bos.toByteArray();
			return Base64.encodeToString(bytes,Base64.NO_WRAP);
		}
	}
