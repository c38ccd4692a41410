/*
 * Shows a photo that comes from the camera or a gallery pick, lets the user name it, optionally
 * from a customer search, and then saves it locally and may upload it. onCreate calls getById,
 * which sets the views, the shared preferences and PHOTO_DIR, and then imageview, which reads the
 * "photo" extra to pick the source and previews the image through viewBitmap. Large gallery images
 * are first decoded on a worker thread in createPic, which signals the handler with message 0 when
 * done. The upload button opens dialog, which writes a 64-pixel thumbnail and a resized upload
 * copy through getPictrue, stores a Quick record and may start the background upload in thread.
 * These steps share the fields mCurrentPhotoFile, fileName, fileSize and createTime, so whichever
 * path ran last decides which file is saved and uploaded.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.ssx.action.doCusSearch;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.ssx.util.Base64;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.ssx.util.ImageUtil;
import com.pelsazo.ssx.util.WifiUtil;
import com.pelsazo.zzb.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

/**
 * 快拍上传图片 相机部分 相册部分  均跳转到此页面
 */
public class KuaiPaiUploadPhotoActivity extends Activity {
	/** 快拍信息 */
	private  Quick quick = new Quick();
	private Button uploadButton;
	private Button cancelButton;
	private ImageView imageView;
	private KuaiPaiDB kuaipaiDb;
	private ImageUtil imageUtil;
	private Intent intent;
	private Matrix mMatrix;
	/**
	 * Set in dialog to 1, 2 or 3, which selects the presets 320/30, 480/50 and 480/90 (longest
	 * side budget and JPEG quality) passed to getPictrue.
	 */
	private int sizeType;// 确定上传图片的尺寸
	private String fileName;// 图片名字
	private String mCurrentPhotoFile; // 图片的路径
	private String createTime;// 系统当前时间
	private String fileSize; // 图片大小
	/**
	 * Static and assigned in getById, so createFile and the handler depend on getById having run
	 * first.
	 */
	public static File PHOTO_DIR;
	private String part;//登录人的部门
	
	/** handler更新数据对象 */
	Handler handler;
	/** 获取系统状态 */
	private int state;
	/**
	 * When true, viewBitmap calls MiUi, which moves every later step onto a JPEG copy of the
	 * preview.
	 */
	private boolean isMiUi = false; // 判断手机 是不是 小米手机
	String server_domain; // 上传照片的域名
	/**
	 * Stays 0 when the package lookup fails and is sent as the version parameter of the upload
	 * request.
	 */
	private int vercode;
	// 名片夹部分
	private String comName; // 新建的组名
	/**
	 * Filled by the handler from the customer search and read by the list click listener in
	 * dialog.
	 */
	private ArrayList<HashMap<String, Object>> listitems; // 保存查询结果
	private ListView lv;
	/**
	 * Static preview bitmap that imageview and the two resize helpers recycle before decoding
	 * again.
	 */
	private static Bitmap myBitmap = null;
	private static SharedPreferences sp;
	/**
	 * Prefix for both the thumbnail files and the "480_" upload copies, joined to file names by
	 * plain concatenation.
	 */
	private static String PHOTO64_64DIR = FileManager.kpPath;
	/**
	 * Only created on the gallery path that decodes in the background; the handler checks it for
	 * null before handling message 0.
	 */
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_kuaipaiuploadphoto);
		
		// The upload endpoint comes from the local "URL" property and is used as the POST target
		// in thread.
		server_domain = BaseUtils.getLocalProperty("URL", this);

		try {
			vercode = getPackageManager().getPackageInfo("cn.pelsazo", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// getById must run before imageview, because imageview reads sp and PHOTO_DIR, which
		// getById assigns.
		getById();
		imageview();
		listenerButton();
		// 用于接收其他非主线程的数据
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Messages are routed by the runtime class of msg.obj: an ArrayList carries
				// customer search results and a String carries a server message. A null obj maps
				// to "" so that neither branch runs.
				String className = msg.obj == null ? "" : msg.obj.getClass().getSimpleName();

				if (className.equals("ArrayList")) {
					listitems = (ArrayList<HashMap<String, Object>>) msg.obj;
					SimpleAdapter adapter = new SimpleAdapter(KuaiPaiUploadPhotoActivity.this, listitems, R.layout.ssx_cussearch_list,
							new String[] { "name" },
							new int[] { R.id.ssx_suji_cussearch_name });
					lv.setAdapter(adapter);
				} else if (className.equals("String")) {
					String res = (String) msg.obj;
					// A reply equal to the nologin resource starts an automatic login with the
					// stored user, company and password, plus phone info and the screen size,
					// which defaults to 480x800.
					if (res.equals(KuaiPaiUploadPhotoActivity.this.getString(R.string.nologin))) {
						Toast.makeText(KuaiPaiUploadPhotoActivity.this, "正在进行自动登录，稍后再试", Toast.LENGTH_LONG).show();
						// 当session过期,如果是自动登录执行此操作 自动登录
						Ctrler ctrler=Ctrler.getInstance(KuaiPaiUploadPhotoActivity.this);
						String phoneinfo = PhoneInfo.getPhoneInfo(KuaiPaiUploadPhotoActivity.this)+"&x="+sp.getInt("x", 480)+"&y="+sp.getInt("y", 800);
						ctrler.doAction("action.doAutoLogin", sp.getString("user", ""), sp.getString("com", ""), sp.getString("pass", ""),phoneinfo);
					} else {
						Toast.makeText(KuaiPaiUploadPhotoActivity.this, res, Toast.LENGTH_LONG).show();
					}
				}
				// Checked apart from the obj branch above; what 0 is sent by createPic after the
				// temporary file is written.
				switch (msg.what) {
				case 0:
					if (pd != null) {
						pd.hide();
						// Rebuilds path, size and time for the file createPic wrote into
						// PHOTO_DIR, then shows the preview.
						mCurrentPhotoFile = PHOTO_DIR.getAbsolutePath()+ "/" + fileName;
						fileSize = new File(mCurrentPhotoFile).length()+ "";
						// 系统当前时间
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						createTime = format.format(new Date());
						viewBitmap();
					}
				}
			};
		};

	}

	public void listenerButton() {
		// 弹出确认上传窗口dialog
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();

			}
		});
		// 返回上级目录
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is deleted only in state 0, the camera path; gallery images found
				// through the cursor are left on disk.
				File file = new File(mCurrentPhotoFile);
				if (state == 0) {
					if (file.exists()) {
						file.delete();
					}
				}
				finish();

			}
		});

	}


	/**
	 * 显示要上传的图片 传递过来的数据类型为Uri 需要通过getContentResolver获得路径在才能转换为数据Bitmap
	 * 图片超过手机内存会出现OOM 获取图像的一半大小
	 * 
	 */
	public void imageview() {
		// The "photo" extra must be present and numeric: 0 means camera and 1 means a gallery or
		// app image.
		intent = getIntent();
		// 获取系统状态 分辨是从相机还是相册跳转过来的
		state = Integer.parseInt(intent.getStringExtra("photo"));

		// 状态为0 从系统参数文件中得到图片信息
		if (state == 0) {
			// On the camera path the file name is read from the "picName" preference, and the file
			// is expected in PHOTO_DIR.
			fileName = sp.getString("picName", "");
			mCurrentPhotoFile = PHOTO_DIR.getAbsolutePath()+ "/" + fileName;
			fileSize = new File(mCurrentPhotoFile).length() + "";
			// 系统当前时间
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			createTime = format.format(new Date());
		}

		// Frees the previous static preview before a new decode so that two full bitmaps are not
		// held at once.
		if (myBitmap != null && !myBitmap.isRecycled()) { // 回收并且置为null
			myBitmap.recycle();
			System.gc();
		}// end if
		if (state == 1) { // 从软件中获取图片
			try {
				Uri mImageCaptureUri = intent.getData();
				String str = mImageCaptureUri.getPath();
				// A Uri with a path is resolved through the content resolver. Otherwise the bitmap
				// is decoded from the Uri in the background, with a progress dialog that the
				// handler hides.
				if (str.length() > 0) {
					Cursor cursor = getContentResolver().query(mImageCaptureUri, null, null, null, null);
					if (cursor != null) {
						try {
							cursor.moveToFirst();
							// The DATA and DISPLAY_NAME columns of the query row are taken as the
							// file path and the display name.
							mCurrentPhotoFile = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							fileSize = new File(mCurrentPhotoFile).length() + "";
							fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
						} finally {
							cursor.close();
						}

						// 系统当前时间
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						createTime = format.format(new Date());
						viewBitmap();
					}

				} else {
					pd = new ProgressDialog(this);
					pd.setMessage("正在进行图片处理...");
					pd.show();
					createPic(mImageCaptureUri);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else { // 从相机中获取图片
			if (state == 0) {
				viewBitmap();
			}
			
		}
	}
	
	/**
	 * 处理大图片创建本地临时文件
	 * @param mImageCaptureUri
	 */
	public void createPic(final Uri mImageCaptureUri){
		
		/**
		 * 新开线程对图片进行处理
		 */
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Bitmap mBitmp = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
					// If decoding returns null or throws, no message is sent, and this path then
					// leaves the progress dialog showing.
					if (mBitmp !=null) {
						byte[] myByte = getBitmapByte(mBitmp);
						fileName = createFile(myByte);
						handler.sendEmptyMessage(0);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	/**
	 * bitmap转为 数据byte
	 * @param bitmap
	 * @return
	 */
	public byte[] getBitmapByte(Bitmap bitmap){   
		// PNG is lossless, so the quality argument of 100 has no effect. The bytes are PNG even
		// though createFile names the file ".jpg".
		ByteArrayOutputStream out = new ByteArrayOutputStream();   
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);   
		try {   
			out.flush();   
			out.close();   
		} catch (IOException e) {   
			e.printStackTrace();   
		}   
		return out.toByteArray();   
	}

	/**
	 * 生成本地临时文件
	 * @param bfile
	 * @return
	 */
	public static String createFile(byte[] bfile) {
		// The name is the current time in milliseconds plus ".jpg". Write errors are only printed,
		// and the name is returned either way.
		String filePath = PHOTO_DIR.getAbsolutePath();
		String fileName = new Date().getTime()+".jpg";
		
		/**
        * 创建文件
        */
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if(!dir.exists()){//判断文件目录是否存在
				dir.mkdirs();
			}
			file = new File(filePath+"/"+fileName);
			if (!file.exists()) { 
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The buffered stream is closed first so that its buffer is flushed into fos before
			// fos is closed.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		 return fileName;
	}


	/**
	 * 找到要显示的图片 转换为Bitmap
	 */
	public void viewBitmap() {
		// Two-pass decode: the first pass only fills outWidth and outHeight (the returned bitmap
		// is null). The second pass decodes with the inSampleSize that ImageUtil computes for a
		// budget of 800*480 = 384000 pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		myBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile, options);
		options.inSampleSize = ImageUtil.computeSampleSize(options, -1, 800*480);
		options.inJustDecodeBounds = false;
		myBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile, options);
		if (myBitmap != null) {
			// 横屏转竖屏
			if (myBitmap.getHeight() < myBitmap.getWidth()) {
				myBitmap = hengPing(myBitmap);
			}
			imageView.setImageBitmap(myBitmap);
			
			// MiUi must run here, while myBitmap still holds the decoded preview, since it
			// compresses that bitmap.
			if (isMiUi) {	// 是否为小米手机
				MiUi();
			}
			// Only the field is cleared; the ImageView still holds the bitmap for display.
			myBitmap = null;
		} else {
			// If the file cannot be decoded, the screen closes instead of showing an empty
			// preview.
			finish();
		}
	}

	/**
	 * Uploads the record for mCurrentPhotoFile on a worker thread, so it keeps running after
	 * dialog calls finish.
	 */
	public void thread() {
		new Thread() {
			public void run() {
				super.run();

				// The thread opens its own database helper, so onDestroy closing kuaipaiDb does
				// not affect it.
				KuaiPaiDB localDb = new KuaiPaiDB(KuaiPaiUploadPhotoActivity.this);
				Quick localQuick = localDb.select(mCurrentPhotoFile);
				String postData = FileManager.photoUpLoad(localQuick);
				SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
				String sid = sharedPreferences.getString("sid", null);
				String ssn = sharedPreferences.getString("ssn", null);
				String ccn = sharedPreferences.getString("ccn", null);
				// The record payload is URL-encoded into the form body together with the sid, ssn
				// and ccn session values from "UserInfo".
				String datastr = "cmd=sync_u_mp&sid=" + sid + "&ssn="+ ssn + "&ccn=" + ccn + "&data=" + URLEncoder.encode(postData)+ "&version="+vercode;

				// Reads the upload copy that getUploadPhoto wrote with the "480_" prefix, whatever
				// size preset was chosen.
				File filephoto = new File(PHOTO64_64DIR+"480_"+fileName);
				System.out.println("+++++++++++++++++ "+filephoto.length());
				String jsonResult = HttpUtil.httpPostBase64(server_domain,filephoto.getAbsolutePath(), datastr);
				JSONObject jsonfinal;
				try {
					jsonfinal = new JSONObject(jsonResult);

					// The response is a JSON object keyed by the local record id, and the value
					// under that key is itself JSON text.
					JSONObject json = new JSONObject(jsonfinal.getString(localQuick.getId()+""));

					if (json.toString() != null) {
						// 跟新上传状态   成功
						localDb.updateAflag(mCurrentPhotoFile, 2, 2);
						
							int tabId = FileManager.getFileManager().jXJson(localQuick, jsonResult);
							localDb.updateTabId(tabId, mCurrentPhotoFile);
							// 上传成功将文件删除
							filephoto.delete();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				localDb.close();
			};
		}.start();

	}

	/**
	 * 返回一个图片 可以是上传时的图片(480) 也可以是64*64的图片
	 * 
	 * @param int
	 *            size 确定返回图片的尺寸 长宽不大于该尺寸数
	 * @param int
	 *            quality 图片的质量
	 */
	public void getPictrue(int size, int quality) {
		// The bounds-only decode returns null but fills options. Both helpers reuse the same
		// options, writing the thumbnail first and then the upload copy.
		if (myBitmap != null && !myBitmap.isRecycled()) { // 回收并且置为null
			myBitmap.recycle();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap MyBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile, options);	
		// 获取高64想速化大小
		getYSpictrue(options, MyBitmap);
		// 获取要上传的图片
		getUploadPhoto(options, MyBitmap, size, quality);

	}

	/**
	 * 获取64*64的图片
	 * 
	 * @param BitmapFactory
	 *            .Options options
	 * @param Bitmap
	 *            myBitmap 要压缩的图片
	 */
	public void getYSpictrue(BitmapFactory.Options options, Bitmap MyBitmap) {
		// Samples toward about 96*96 = 9216 pixels and then scales the short side to 64. For
		// example, a decoded 160x120 image becomes (int)(160/120*64) = 85 by 64, and since 85 is
		// at least 74 it is cropped from x = 10 to 64x64. A width below 74, such as 72, is kept
		// without cropping.
		options.inSampleSize = ImageUtil.computeSampleSize(options, -1, 96 * 96);
		options.inJustDecodeBounds = false;
		Bitmap mBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile, options);
		Bitmap newbitmap ;
		if (mBitmap.getWidth() > mBitmap.getHeight()) {
			newbitmap = Bitmap.createScaledBitmap(mBitmap, (int)(((float)mBitmap.getWidth()/(float)mBitmap.getHeight())*64),64,false);
		
			if (newbitmap.getWidth()>=74) {
				newbitmap = Bitmap.createBitmap(newbitmap, 10, 0, 64, 64);	
			}
		} else {
			// The portrait case mirrors the landscape one: the width becomes 64, and the height is
			// cropped from y = 10 when it reaches 74.
			newbitmap = Bitmap.createScaledBitmap(mBitmap, 64,(int)(((float)mBitmap.getHeight()/(float)mBitmap.getWidth())*64),false);	
			if (newbitmap.getHeight()>=74) {
				newbitmap = Bitmap.createBitmap(newbitmap, 0, 10, 64, 64);	
			}
		}
		/**
		 * 创建保存小图片的文件
		 */

		File file = new File(PHOTO64_64DIR);
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			// The thumbnail is saved as full-quality JPEG under PHOTO64_64DIR plus fileName, and
			// any exception here is silently ignored.
			FileOutputStream fos = new FileOutputStream(new File(PHOTO64_64DIR+fileName));
			if (newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
		}
		if (newbitmap != null && !newbitmap.isRecycled()) {
			newbitmap.recycle();
		}

	}

	/**
	 * 将图片压缩到相应的尺寸
	 * 
	 * @param int
	 *            width 压缩后图片的宽度
	 * @param BitmapFactory
	 *            .Options options
	 * @param Bitmap
	 *            myBitmap 要压缩的图片
	 * @param int
	 *            quality 图片的质量
	 */
	public void getUploadPhoto(BitmapFactory.Options options, Bitmap MyBitmap,
			int width, int quality) {

		if (myBitmap != null && !myBitmap.isRecycled()) { // 回收并且置为null
			myBitmap.recycle();
		}

		// 压缩 放入固定宽度值内
		options.inSampleSize = ImageUtil.computeSampleSize(options, -1, (int) (width * 3.0F / 2.0F) * width);
		options.inJustDecodeBounds = false;
		Bitmap mBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile, options);
		Bitmap newbitmap = null;
		// The short side is scaled to width. For example, a decoded 1000x750 image with width 480
		// becomes (int)(480*1.3333) = 640 by 480.
		if (mBitmap.getWidth() > mBitmap.getHeight()) {
			newbitmap = Bitmap
					.createScaledBitmap(
							mBitmap,
							(int) (width * (float) (mBitmap.getWidth() / (float) mBitmap.getHeight())),
							width, false);
		} else {
			newbitmap = Bitmap
					.createScaledBitmap(
							mBitmap,
							width,
							(int) (width * (float) (mBitmap.getHeight() / (float) mBitmap.getWidth())),
							false);
		}
		try {
			// The copy is named "480_" plus the last path segment of mCurrentPhotoFile, even for
			// the 320 preset.
			File myFile = new File(PHOTO64_64DIR+"480_"+mCurrentPhotoFile.substring(mCurrentPhotoFile.lastIndexOf("/")+1));
			FileOutputStream fos = new FileOutputStream(myFile);

			if (newbitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				fos.flush();
				fos.close();
				
			}
			System.out.println("ddd      "+myFile.exists()+myFile.getAbsolutePath());
		} catch (Exception e) {

		}
		if (newbitmap != null && !newbitmap.isRecycled()) {
			newbitmap.recycle();
		}

	}

	/**
	 * 弹出保存并上传图片的对话框
	 * 
	 */
	public void dialog() {
		LayoutInflater inflater = LayoutInflater.from(KuaiPaiUploadPhotoActivity.this);
		final View dialogv = inflater.inflate(R.layout.ssx_sulubulidergroup, null);
		final EditText editText = (EditText) dialogv.findViewById(R.id.sululist_renames);
		RadioGroup rg = (RadioGroup) dialogv.findViewById(R.id.sululist_radio);
		final RadioButton redaiobutton1 = (RadioButton) dialogv.findViewById(R.id.redaiobutton1);
		final RadioButton redaiobutton2 = (RadioButton) dialogv.findViewById(R.id.redaiobutton2);
		final RadioButton redaiobutton3 = (RadioButton) dialogv.findViewById(R.id.redaiobutton3);
		// sizeType starts at 2, so the 480/50 preset is used unless the user changes the radio
		// selection.
		sizeType = 2;
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == redaiobutton1.getId()) {
					sizeType = 1;
				} else if (checkedId == redaiobutton2.getId()) {
					sizeType = 2;
				} else if (checkedId == redaiobutton3.getId()) {
					sizeType = 3;
				}
			}
		});
		// The default title is built from createTime, so a preview path must have set createTime
		// before this dialog opens.
		comName = getPhotoFileName();
		Button Button = (Button) dialogv.findViewById(R.id.ssx_sulubulidergroup_search);
		Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = editText.getText().toString().trim();
				if (key.length() > 0) {
					doCusSearch search = new doCusSearch(
							KuaiPaiUploadPhotoActivity.this);
					// Results come back asynchronously through handler as an ArrayList, which
					// fills lv.
					search.cusSearch(handler, key);

				} else {
					Toast.makeText(KuaiPaiUploadPhotoActivity.this,
							R.string.ssx_cussearch_tishi, Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		lv = (ListView) dialogv.findViewById(R.id.ssx_sulubulidergroup_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking a search result copies its "name" into the title box.
				HashMap<String, Object> item = listitems.get(position);
				editText.setText(item.get("name").toString());
			}

		});

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.sulu_storedialog);
		dlg.setView(dialogv);
		dlg.setPositiveButton(R.string.sulu_affirmbuttondialog,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String name = editText.getText().toString().trim();
				// A blank entry keeps the time-based default title.
				if (!name.equals("")) {
					comName = name;
				}// end if
				// 创建上传的小图片
				if (sizeType == 1) {
					getPictrue(320, 30);
				} else if (sizeType == 2) {
					getPictrue(480, 50);
				} else if (sizeType == 3) {
					getPictrue(480, 90);

				}
				// The Base64 text of the thumbnail that was just written is stored with the
				// record.
				String data = getData(PHOTO64_64DIR+fileName);
				writeQuick(data);
				// The record is saved before any network check, so the photo stays queued locally
				// whether or not an upload starts.
				kuaipaiDb.save(quick); // 存入数据库

				// 网络可用时直接上传
				if (WifiUtil.HttpTest(KuaiPaiUploadPhotoActivity.this).equals("ok")) { // 网络可用
					// Network type 4 uploads at once. On any other type, the "ssx_wifi_isup"
					// preference (default true) holds the upload back and shows a notice instead.
					if (WifiUtil.getNetWorkType(KuaiPaiUploadPhotoActivity.this) == 4) {
						thread();
					} else {
						// 判断wifi状态 是否上传
						if (sp.getBoolean("ssx_wifi_isup", true)) {
							Toast.makeText(KuaiPaiUploadPhotoActivity.this,
									"WiFi未开启。照片已保存在本机，WiFi连通时自动上传。",
									Toast.LENGTH_LONG).show();
						} else {
							thread();
						}
					}
				} else {
					Toast.makeText(KuaiPaiUploadPhotoActivity.this,
									"没有可用网络。照片已保存在本机，网络可用时自动上传。",
									Toast.LENGTH_LONG).show();
				}
				// The activity closes right after starting the upload thread, which then uses this
				// instance's fields.
				finish();
				dialog.dismiss();
			}
		});

		dlg.setNegativeButton(R.string.sulu_getupbuttondialog,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}

	/**
	 * 图片旋转90度
	 * 
	 * @param Bitmap
	 *            bitmap 要转的图片
	 */
	private Bitmap hengPing(Bitmap bitmap) {
		// The shared matrix is reset so that no earlier transform adds to the 90 degree rotation,
		// and filtering smooths the resampled pixels.
		mMatrix.reset();
		mMatrix.setRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mMatrix, true);
	}

	/**
	 * 返回一个默认的名字 以时间的格式写成 （月日时分秒）
	 */
	private String getPhotoFileName() {
		// Takes fixed slices of the "yyyy-MM-dd HH:mm:ss" text at positions 5-7, 8-10, 11-13,
		// 14-16 and 17 to the end. For example, a time part of 12:34:56 ends the title as
		// "12时34分56秒".
		StringBuffer sb = new StringBuffer();
		sb.append(createTime.subSequence(5, 7)).append("月").append(createTime.substring(8, 10)).append("日")
				.append(createTime.substring(11, 13)).append("时").append(createTime.substring(14, 16))
				.append("分").append(createTime.substring(17, createTime.length())).append("秒");
		return sb.toString();
	}

	/**
	 * 创建数据库对象并赋值
	 * 
	 * @param data
	 */
	public void writeQuick(String data) {
		// Fills the shared quick object with sync status 0 and aflag 1; the upload thread later
		// sets status 2. fileSize must be numeric text, as File.length produces.
		quick.setCreate_time(createTime);
		quick.setLast_Modify(new Date().getTime()); // 快拍内容修改时间
		quick.setOwner(part); // 所属人
		quick.setSync_status(0); // 上传状态
		quick.setAflag(1); // 快排状态
		quick.setDflag(0);
		quick.setTitle(comName);// 标题
		quick.setComName(comName);
		quick.setType(2); // 取随记类型
		quick.setFileName(mCurrentPhotoFile);// 存文件的路径
		quick.setFileSize(Integer.parseInt(fileSize));
	}

	/**
	 * 处理小米手机
	 */
	public void MiUi() {
		// Writes the current preview, already sampled and rotated, as a JPEG into the directory
		// given by changeMiUiDir. It then points the path, size, name and time at that copy, so
		// saving and uploading use it.
		long nowTime = new Date().getTime();
		File myFile = new File(FileManager.getFileManager().changeMiUiDir(part)
				+ File.separator + nowTime + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(myFile);
			if (myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		mCurrentPhotoFile = myFile.getAbsolutePath();
		fileSize = new File(mCurrentPhotoFile).length() + "";
		fileName = mCurrentPhotoFile.substring(mCurrentPhotoFile.lastIndexOf("/")+1);
		// 系统当前时间
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		createTime = format.format(new Date());
	}

	/**
	 * 对文件格式化 封装成数据
	 * 
	 * @param path
	 *            要格式化的文件路径
	 */
	public String getData(String path) {
		String data = "";
		File file = new File(path);
		try {
			FileInputStream fos = new FileInputStream(file);
			// The buffer matches the file length and is encoded as a whole. If reading
			// fails, an empty string is returned.
			byte[] bytes = new byte[(int) file.length()];
			fos.read(bytes);
			data =  Base64.encode(bytes);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 通过id获取xml中的控件
	 */
	public void getById() {
		imageView = (ImageView) findViewById(R.id.kuaipaiuploadphoto_imageview);
		uploadButton = (Button) findViewById(R.id.kuaipaiuploadphoto_uploadbutton);
		cancelButton = (Button) findViewById(R.id.kuaipaiuploadphoto_cancelbutton);
		imageUtil = ImageUtil.getImageUtil();
		kuaipaiDb = new KuaiPaiDB(this);
		// The static sp is also used by the handler for automatic login and by dialog for the WiFi
		// preference.
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// The department may be null and is stored as the record owner and used for the MiUi
		// folder.
		part = sp.getString("part", null);

		mMatrix = new Matrix();
		// 创建照片存放目录
		String ccn = sp.getString("ccn", null);
		// Photos are kept under external storage in belnetia/<ccn>/kuaipai_yt, so each company login
		// has its own folder.
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "belnetia" + File.separator + ccn
				+ File.separator + "kuaipai_yt" + File.separator);
		
	}

	/*
	 * 实体返回键用 于退出不了的问题
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished explicitly on back, and the event is then still passed to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		// Closes only this activity's database helper; the upload thread closes its own helper.
		kuaipaiDb.close();
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// 横竖屏切换
		super.onConfigurationChanged(newConfig);
	}
}
