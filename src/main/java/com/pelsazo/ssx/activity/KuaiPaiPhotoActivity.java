/*
 * Shows one stored quick photo full-screen and lets the user delete it. The file path and display
 * name arrive as the "filename" and "comname" extras. getById reads them and creates the database
 * helper and rotation matrix, so it must run before decoding and before listener. A confirmed
 * delete removes both the copy under FileManager.kpPath and the original file, then records the
 * deletion through KuaiPaiDB.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.ImageUtil;
import com.pelsazo.zzb.R;

import java.io.File;

public class KuaiPaiPhotoActivity extends Activity {
	private KuaiPaiDB kuaiPaiDb;
	private Button deleteButton;
	private ImageView imageView;
	private String fileName;
	private Matrix mMatrix;
	private String comName;
	private ImageUtil imageUtil;
	private Bitmap bitmap;
	/**
	 * Read once, when the activity object is created, so it holds the value FileManager.kpPath has
	 * at that moment.
	 */
	private String PHOTO64_64DIR=FileManager.kpPath;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_kuaipaiphoto);
		getById();

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
			System.out.println("GC             +");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this pass fills in only the image dimensions and returns no
		// bitmap, so the sample size can be chosen before any pixels are allocated.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(fileName, options);
		// Asks ImageUtil for a subsampling factor against a budget of 800*480 = 384000 pixels, so
		// large camera images are decoded at a reduced size.
		options.inSampleSize = ImageUtil.computeSampleSize(options, -1, 800*480);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileName, options);
		
		
		if (bitmap != null) {
			// Only landscape images are turned: 1600x1200 is rotated to portrait, while 1200x1600
			// is shown as it is.
			if (bitmap.getHeight() < bitmap.getWidth()) {
				bitmap = hengPing(bitmap);
			}
			imageView.setImageBitmap(bitmap);
			
			
		} else {
			Toast.makeText(KuaiPaiPhotoActivity.this, "图片不存在", Toast.LENGTH_LONG).show();
		}
		// Only the field is cleared; the ImageView still holds the bitmap it was given.
		bitmap = null;
		listener();
	}

	public void listener() {
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/*
	 * 图像横平 顺时针旋转90度
	 */
	private Bitmap hengPing(Bitmap bitmap) {
		mMatrix.reset();
		mMatrix.setRotate(90);
		// A 90 degree turn swaps the sides, so an 800x600 bitmap becomes 600x800; filter true
		// smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), mMatrix, true);
	}

	public void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sulu_messagedialoglist)+":"+"\n"+comName+"?");
		builder.setTitle("删除");
		builder.setPositiveButton(R.string.sulu_affirmbuttondialog,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The copy shares the original's file name, so for "/a/b/x.jpg" this deletes
				// kpPath + "x.jpg".
				new File(PHOTO64_64DIR+fileName.substring(fileName.lastIndexOf("/")+1)).delete();
				new File(fileName).delete();
				kuaiPaiDb.updateDeleteFile(fileName);
				Toast.makeText(KuaiPaiPhotoActivity.this, comName+"删除成功", 2000).show();
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.sulu_buttondialog,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void getById() {
		deleteButton = (Button) findViewById(R.id.kuaipaiphoto_deletebutton);
		cancelButton = (Button) findViewById(R.id.kuaipaiphoto_cancelbutton);
		imageView = (ImageView) findViewById(R.id.kuaipaiphoto_imageview);
		Intent intent = getIntent();
		fileName = intent.getExtras().getString("filename");
		comName = intent.getExtras().getString("comname");
		kuaiPaiDb = new KuaiPaiDB(this);
		imageUtil = ImageUtil.getImageUtil();
		mMatrix = new Matrix();
	}

	@Override
	protected void onDestroy() {
		// Closes the helper created in getById.
		kuaiPaiDb.close();
		super.onDestroy();
	}
}
