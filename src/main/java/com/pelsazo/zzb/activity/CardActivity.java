package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks one of the installed card-scanner apps that PaiMingPian found ("json": "0", "1", ... each a
 * JSON string with name and pname) and opens it.
 */
public class CardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] names;
		final String[] packages;
		try {
			JSONObject apps = new JSONObject(getIntent().getStringExtra("json"));
			names = new String[apps.length()];
			packages = new String[apps.length()];
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = new JSONObject(apps.getString(i + ""));
				names[i] = app.getString("name");
				packages[i] = app.getString("pname");
			}
		} catch (JSONException e) {
			finish();
			return;
		}
		if (names.length == 0) {
			Toast.makeText(this, "未安装名片识别软件", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle("选择名片识别软件")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = getPackageManager().getLaunchIntentForPackage(packages[which]);
						if (i != null) {
							startActivity(i);
						}
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
