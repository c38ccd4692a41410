/*
 * Shows the dialogs that start card recognition through the OpenApi library and the card-scanning
 * app it checks for. The first time a Choose is built, it shows an explanatory dialog whose button
 * stores a flag in the UserInfo preferences and then opens the source choice; later constructions
 * open the choice at once. The choice either captures a card photo for recognition or lets the
 * user pick an image. Both send their results to the given activity's onActivityResult, with
 * request code 101 for recognition and 102 for the picked image. If the app is missing or lacks
 * OpenApi support, a dialog offers its download link.
 */
package xt.crm.mobi.vcard.c.activity;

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
	 * Shared by every instance and by the static methods; set up once when the class loads.
	 */
	static OpenApiParams params;
	static OpenApi openApi;
	SharedPreferences sp;
	static {
		openApi = OpenApi.instance("YOUR_APP_KEY", "com.pelsazo.zzb");

		// Recognition language left empty; the cropped card image is returned
		params = new OpenApiParams() {
			{
				setRecognizeLanguage("");
				setReturnCropImage(true);
			}
		};
	}

	public Choose(Activity context) {
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The flag defaults to true, so the intro dialog appears until its button has been pressed
		// once.
		if (sp.getBoolean("mp_dialog_ts", true)) {
			showDialogLJ(context);
		} else {
			showDialogSelect(context);
		}
		
	}

	public void showDialogLJ(final Activity context) {

		LayoutInflater inflater = LayoutInflater.from(context);

		final View textEntryView = inflater.inflate(R.layout.camera_dialog_lj, null);
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("了解").setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialogSelect(context);
						// commit writes the flag synchronously, so the next Choose already reads
						// false.
						sp.edit().putBoolean("mp_dialog_ts", false).commit();
					}
				});
		alertDialog.setMessage(R.string.camera_1);
		alertDialog.show();

	}

	public void showDialogSelect(final Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View textEntryView = inflater.inflate(R.layout.camera_dialog_select, null);

		final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_light).create();
		dialog.setTitle("请选择");
		dialog.setView(textEntryView);
		dialog.show();
		ImageButton pmp = (ImageButton) textEntryView.findViewById(R.id.pmp);
		ImageButton xmp = (ImageButton) textEntryView.findViewById(R.id.xmp);
		pmp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RecognizeCapture(context);
				// The selection dialog is closed after the capture request, whether recognition
				// starts or the download dialog appears.
				dialog.cancel();
			}
		});
		xmp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Picking an image also requires the app to be installed; otherwise the download
				// dialog is shown instead of the picker.
				if (openApi.isCamCardInstalled(context)) {

					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/*");
					context.startActivityForResult(getImage, 102);

				} else {
					showDialogXZ(context);
				}
				dialog.cancel();
			}
		});

	}

	public void RecognizeCapture(Activity activity) {

		if (openApi.isCamCardInstalled(activity)) {
			// Capture needs both the app installed and its OpenApi support; failing either check
			// shows the download dialog.
			if (openApi.isExistAppSupportOpenApi(activity)) {
				openApi.recognizeCardByCapture(activity, 101, params);
			} else {
				showDialogXZ(activity);
			}
		} else {
			showDialogXZ(activity);
		}
	}

	public static void RecognizeImage(Activity activity, String path) {

		// Only OpenApi support is checked here, and recognition from a file uses the same request
		// code 101 as capture, so both results arrive under one code.
		if (openApi.isExistAppSupportOpenApi(activity)) {
			openApi.recognizeCardByImage(activity, path, 101, params);
		} else {
			showDialogXZ(activity);
		}
	}

	/**
	 * 未安装提示下载对话框
	 */
	public static void showDialogXZ(final Activity context) {

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("您可能没有安装\u201d名片全能王\u201c或当前手机安装的\u201d名片全能王\u201c不支持OpenApi。")
				.setPositiveButton("官方下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(openApi.getDownloadLink());
						intent.setData(content_url);
						context.startActivity(intent);

					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

}
