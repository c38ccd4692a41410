/*
 * Lists quick photos and takes new ones, from the camera or from a picked gallery image, then
 * hands each result to KuaiPaiUploadPhotoActivity. findViewById must run before buttonListener
 * because it loads the shared preferences and builds PHOTO_DIR, which the adapter and the camera
 * listener read. A camera shot is written to a timestamp-named file in PHOTO_DIR, and that name is
 * also saved under "picName" in the "UserInfo" preferences. Request codes are 0 for the camera, 1
 * for the gallery and 2 for the upload screen, and a return from the upload screen can rebuild the
 * list.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.KuaiPaiBaseAdapter;
import com.pelsazo.zzb.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KuaiPaiActivity extends Activity {
	/**
	 * The same name is also saved to preferences, which survive the process being killed while the
	 * camera app runs, unlike this static field.
	 */
	public     static String picName;
	private static SharedPreferences sp;
	private    ImageView back;
	public     static File PHOTO_DIR;
	private    File mCurrentPhotoFile;// 照相机拍照得到的图片
	private    String ccn;
	private    Button uploadPhotoButton;// 获取照片按钮
	private    Button nativePhotoButton;// 获取相册本地照片按钮
	private    ListView kuaiPaiListView;
	private static Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_kuaipai);
		findViewById();
		buttonListener();
	}

	public void buttonListener() {
		// sp is assigned in findViewById, so this depends on onCreate calling findViewById first.
		kuaiPaiListView.setAdapter(new KuaiPaiBaseAdapter(this, sp));
		uploadPhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// Milliseconds since the epoch; for example 123456789 ms gives "123456789.jpg".
				picName = new Date().getTime() + ".jpg";
				sp.edit().putString("picName", picName).commit();
				
				intent.putExtra("picName", picName);
			// "output" is the key used by MediaStore.EXTRA_OUTPUT, so the camera writes the
			// full-size image to this file instead of returning only a thumbnail.
			intent.putExtra("output",Uri.fromFile(new File(PHOTO_DIR.getAbsolutePath(),picName)));
				startActivityForResult(intent, 0);// 跳转到拍照界面
			}
		});
		nativePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new Date().getTime() + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 // Camera apps given an output file often return a null Intent, so a successful camera
		 // shot is handled both here and in the else branch below.
		 if(data!=null){
				if(requestCode==0 && resultCode==RESULT_OK){	 
				    // Both branches open the upload screen the same way; the "photo" extra is "0"
				    // for a camera shot and "1" for a gallery pick.
				    if(data.getData()!=null){
						    	Intent intent = new Intent();
						    	intent.setClass(KuaiPaiActivity.this, KuaiPaiUploadPhotoActivity.class);
						    	intent.putExtra("photo","0");
								intent.setData(photoUri);	
								startActivityForResult(intent, 2);		
							}else{
								Intent intent = new Intent();
								intent.setClass(KuaiPaiActivity.this, KuaiPaiUploadPhotoActivity.class);
								intent.putExtra("photo","0");
								intent.setData(photoUri);
								startActivityForResult(intent, 2);
							}
						}else if (requestCode==1){
							 // The gallery's content Uri is forwarded unchanged; a pick that
							 // returns no Uri is ignored.
							 Uri mImageCaptureUri=data.getData();		
							 if (mImageCaptureUri != null) {
							  try {
								  Intent intent = new Intent();
								  intent.setClass(KuaiPaiActivity.this, KuaiPaiUploadPhotoActivity.class);
								  intent.setData(data.getData());
								  intent.putExtra("photo","1");
								  startActivityForResult(intent, 2);
							  } catch (Exception e) {
								  e.printStackTrace();
							  }   
							 }
						}			  
				    }else{
				    	if(requestCode==0 && resultCode==RESULT_OK){	    
				    	    	Intent intent = new Intent();
				    	    	intent.setClass(KuaiPaiActivity.this, KuaiPaiUploadPhotoActivity.class);
				    	    	intent.putExtra("photo","0");
				    	    	intent.setData(photoUri);
				    			startActivityForResult(intent, 2);
				    	}
				    	// The list is rebuilt only when the upload screen returns without a result
				    	// Intent, whatever its result code.
				    	if(requestCode==2){
				    		kuaiPaiListView.setAdapter(new KuaiPaiBaseAdapter(this, sp));
				    	}
				}
      super.onActivityResult(requestCode, resultCode, data);
	}

	public void findViewById() {
		uploadPhotoButton = (Button) findViewById(R.id.kuaipai_uploadphotobutton);
		nativePhotoButton = (Button) findViewById(R.id.kuaipai_nativephotobutton);
		kuaiPaiListView = (ListView) findViewById(R.id.kuaipai_listview);
		back = (ImageView) findViewById(R.id.ssx_kuaipai_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// "ccn" may be null, which would yield a ".../null/..." directory.
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		ccn = sp.getString("ccn", null);
		// Its return value is not used here.
		FileManager.getPathKuaiPai(ccn);
		// Camera photos go to <external storage>/belnetia/<ccn>/kuaipai_yt/.
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+ File.separator + "belnetia" + File.separator + ccn+ File.separator+"kuaipai_yt"+File.separator);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// After finish, the event is still passed to the default handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Closes a KuaiPaiDB built from the application context before the activity is torn down.
		new KuaiPaiDB(KuaiPaiActivity.this.getApplicationContext()).close();
		super.onDestroy();
	}
	
}
