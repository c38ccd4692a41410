/*
 * Home screen for this module: it opens the SuJiTypeRecordActivity, SuLuActivity, KuaiPaiActivity
 * and WDLiShiActivity screens, holds an upload-over-mobile-data switch and starts data sync.
 * onCreate routes every view to the single onClick, sends an auto-login action through Ctrler with
 * the saved credentials and screen size, and starts Sync_Service with no handler. The refresh
 * button starts Sync_Service again, this time with a handler that closes the progress dialog and
 * shows a toast when message 1 arrives.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsazo.ssx.util.WifiUtil;
import com.pelsazo.zzb.R;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

public class SSXActivity extends Activity implements View.OnClickListener {
	private ImageView kuaipai;
	private ImageView suji;
	private SharedPreferences sp;
	private ImageView sulu;
	private Button refresh;
	private CheckBox wifi_up;
	private ImageView back;
	private ImageView history;
	private Handler handler;
	/**
	 * A new dialog is made on each refresh tap, and the handler cancels whichever one is current,
	 * so it is assigned before the service gets the handler.
	 */
	public ProgressDialog pBar;
	private boolean wifi_isup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_main2);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

		wifi_up = (CheckBox) findViewById(R.id.wifi_up);
		wifi_up.setOnClickListener(this);
		try {
			// Defaults to true, so the switch starts checked when nothing has been stored yet.
			wifi_isup = sp.getBoolean("ssx_wifi_isup", true);
			wifi_up.setChecked(wifi_isup);
		} catch (Exception e) {
			e.printStackTrace();
		}

		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.ssx_btn_back);
		back.setOnClickListener(this);
		suji = (ImageView) findViewById(R.id.ssx_main_img_suji);
		suji.setOnClickListener(this);

		sulu = (ImageView) findViewById(R.id.ssx_main_img_sulu);
		sulu.setOnClickListener(this);

		kuaipai = (ImageView) findViewById(R.id.ssx_main_img_kuaipai);
		kuaipai.setOnClickListener(this);

		history = (ImageView) findViewById(R.id.ssx_main_img_history);
		history.setOnClickListener(this);
		// Created on the main thread, so messages posted by the sync service are handled on the UI
		// thread, where dialog and Toast calls are allowed.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					pBar.cancel();
					Toast.makeText(SSXActivity.this, "数据已同步", Toast.LENGTH_SHORT).show();

					break;
				default:
					break;
				}
			}

		};

		Autologin();
		Sync_Service.actionStart(SSXActivity.this, null);
	}

	private void Autologin() {
		Ctrler ctrler = Ctrler.getInstance(this);
		// Falls back to 480 and 800 when no screen size is stored, appending "&x=480&y=800";
		// missing credentials are sent as empty strings.
		String phoneInfo = PhoneInfo.getPhoneInfo(SSXActivity.this)
				+ "&x="
				+ sp.getInt("x", 480)
				+ "&y="
				+ sp.getInt("y", 800);
		ctrler.doAction("action.doAutoLogin", sp.getString("user", ""),
				sp.getString("com", ""), sp.getString("pass", ""), phoneInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ssx_btn_back:
			this.finish();
			break;
		case R.id.refresh:
			pBar = new ProgressDialog(this);
			pBar.setTitle("正在进行数据同步...");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			// Only the exact string "ok" starts a sync with the dialog shown; any other result
			// shows the network error instead.
			if (WifiUtil.HttpTest(this).equals("ok")) {
				pBar.show();
				Sync_Service.actionStart(SSXActivity.this, handler);
			} else {
				Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
				pBar.cancel();

			}
			break;
		case R.id.ssx_main_img_suji:
			intent.setClass(SSXActivity.this, SuJiTypeRecordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sujitype", "sujitype");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ssx_main_img_sulu:
			intent.setClass(SSXActivity.this, SuLuActivity.class);
			startActivity(intent);
			break;
		case R.id.ssx_main_img_kuaipai:
			intent.setClass(SSXActivity.this, KuaiPaiActivity.class);
			startActivity(intent);
			break;
		case R.id.ssx_main_img_history:
			intent.setClass(SSXActivity.this, WDLiShiActivity.class);
			startActivity(intent);
			break;
		case R.id.wifi_up:

			// Turning the switch off needs confirmation: only the positive button clears it and
			// stores false, so dismissing the dialog leaves it on. Turning it on is stored at
			// once.
			if (wifi_isup) {
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"无wifi网络时,速录、快拍数据将用2G/3G网络上传至服务器,此开关不影响速记和授权数据。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										wifi_up.setChecked(false);
										wifi_isup = false;
										sp.edit()
												.putBoolean("ssx_wifi_isup",
														false).commit();
									}
								}).create();
				// The click has already unchecked the box, so this re-checks it until the user
				// confirms.
				wifi_up.setChecked(true);
				dialog.show();
			} else {
				wifi_isup = true;
				sp.edit().putBoolean("ssx_wifi_isup", true).commit();
			}
			break;
		}
	}
}
