/*
 * Guides the user into a card scan through the OpenApi library. The constructor reads the
 * "mp_dialog_ts" flag from the UserInfo preferences. While the flag is true, an explanation dialog
 * appears first, and its button opens the selection dialog and stores false. Once the flag is
 * false, later instances open the selection dialog directly. That dialog either starts camera
 * recognition with request code 101 or opens an image picker with request code 102. RecognizeImage
 * requests recognition of a given path, also with code 101. Whenever the recognizer app is missing
 * or unsupported, showDialogXZ offers a download. The client and parameters are static and shared
 * by all instances and static calls.
 */
package com.pelsazo.zzb.vcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.intsig.openapilib.OpenApi;
import com.intsig.openapilib.OpenApiParams;
import com.pelsazo.zzb.R;

public class Choose {

	/**
	 * Shared by the instance methods and the static RecognizeImage and showDialogXZ.
	 */
	static OpenApi openApi = OpenApi.instance("YOUR_CAMCARD_API_KEY", "com.pelsazo.zzb");
	/**
	 * Uses an anonymous subclass with an initializer block to configure the shared parameters
	 * once: an empty recognize language, and a request for the cropped image to be returned.
	 */
	static OpenApiParams params = new OpenApiParams() {
		{
			setRecognizeLanguage("");
			setReturnCropImage(true);
		}
	};
	/**
	 * The same "UserInfo" file that UploadCardIntentService reads for its session values.
	 */
	SharedPreferences sp;

	public Choose(Activity context) {
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The default of true shows the explanation on first use; closing it without pressing its
		// button leaves the flag true, so it appears again next time.
		if (sp.getBoolean("mp_dialog_ts", true))
			showDialogLJ(context);
		else
			showDialogSelect(context);
	}

	/**
	 * 弹出对话框
	 * 
	 * @param context
	 */
	public void showDialogLJ(final Activity context) {

		LayoutInflater factory = LayoutInflater.from(context);
		View pwdsetview = factory.inflate(R.layout.camera_dialog_lj, null);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("了解").setPositiveButton(
				"知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialogSelect(context);
						// Stored only after the selection dialog has been opened; commit writes
						// synchronously.
						sp.edit().putBoolean("mp_dialog_ts", false).commit();
					}
				});
		alertDialog.setMessage(R.string.camera_1);
		alertDialog.show();
	}

	public void showDialogSelect(final Activity activity) {

		final View view = LayoutInflater.from(activity).inflate(R.layout.camera_dialog_select, null);

		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle("请选择");
		dialog.setView(view);
		dialog.show();

		final ImageButton pmp = (ImageButton) view.findViewById(R.id.pmp);
		final ImageButton xmp = (ImageButton) view.findViewById(R.id.xmp);
		pmp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecognizeCapture(activity);
				// Both buttons cancel the selection dialog after starting their action.
				dialog.cancel();
			}
		});
		xmp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This branch checks only that the app is installed; the OpenApi support check
				// happens later inside RecognizeImage.
				if (openApi.isCamCardInstalled(activity)) {
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/*");
					// Code 102 lets the caller's onActivityResult tell picker results apart from
					// recognition results, which arrive on 101.
					activity.startActivityForResult(getImage, 102);
				} else
					showDialogXZ(activity);
				dialog.cancel();
			}
		});
	}

	/**
	 * 调用拍照
	 * 
	 * @param activity
	 */
	public void RecognizeCapture(Activity activity) {
		// Both checks must pass; failing either one shows the same download prompt.
		if (openApi.isCamCardInstalled(activity)) {
			if (openApi.isExistAppSupportOpenApi(activity)) {
				openApi.recognizeCardByCapture(activity, 101, params);
			} else {
				showDialogXZ(activity);
			}
		} else {
			showDialogXZ(activity);
		}
	}

	/**
	 * 调用图片识别
	 * 
	 * @param path
	 */
	public static void RecognizeImage(Activity activity, String path) {
		if (openApi.isExistAppSupportOpenApi(activity)) {
			openApi.recognizeCardByImage(activity, path, 101, params);
		} else {
			showDialogXZ(activity);
		}
	}

	public static void showDialogXZ(final Activity context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(
				"您可能没有安装”名片全能王“或当前手机安装的”名片全能王“不支持OpenApi。").setPositiveButton("官方下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The download address comes from the library and is opened with a plain
						// VIEW intent.
						Uri content_url = Uri.parse(openApi.getDownloadLink());
						intent.setData(content_url);
						context.startActivity(intent);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			// The negative button only dismisses the prompt.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

}
