/*
 * Shows a confirm dialog built from an AlertDialog that holds the dialog_invite layout. The
 * constructor inflates the view, and initView finds the text view and buttons by id and wires
 * cancel to close. show sets the HTML message, attaches the OK action and displays the dialog.
 * setLocation and setBtnText return this so they can be chained before show.
 */
package com.belnetia.teamin.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.belnetia.teamin.model.Sys;
import com.pelsazo.zzb.R;

import rxaa.df.df;

public class Dialog_ok {

	Context mCont = null;
	public Dialog dialog;

	TextView textTitle = null;
	@Bind(R.id.textview_dialog)
	TextView textview_dialog = null;
	@Bind(R.id.btn_cancel)
	Button btn_cancel = null;
	@Bind(R.id.btn_ok)
	Button btn_ok = null;

	public Dialog_ok(Context context) {
		mCont = context;
		AlertDialog tmp = new AlertDialog.Builder(context).create();
		View v = df.createView(context, R.layout.dialog_invite);
		tmp.setView(v);
		dialog = tmp;
		initView(v);
	}

	public Dialog_ok setLocation(View vv) {
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

		// The dialog's top-left corner is placed 175 dp left of the anchor's left edge and 10 dp
		// above its bottom, with both offsets converted to pixels by dp2px.
		lp.x = vv.getLeft() - df.dp2px(175);// 新位置X坐标
		lp.y = vv.getBottom() - df.dp2px(10); // 新位置Y坐标

		return this;
	}

	public void show(  String msg,final Runnable onOK) {

		try {
			// Replaces whatever listener btn_ok holds. Exceptions from the action are logged
			// rather than thrown, and close runs afterwards whether or not the action failed.
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onOK.run();
					}catch (Exception ee){
						df.logException(ee);
					}
					close();
				}
			});
			textview_dialog.setText(Html.fromHtml(msg));

			dialog.show();
		} catch (Exception e) {
		}
	}

	public void close() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * A null argument keeps that button's current text.
	 */
	public Dialog_ok setBtnText(String ok, String cancel) {
		if (ok != null) {
			btn_ok.setText(ok);
		}

		if (cancel != null) {
			btn_cancel.setText(cancel);
		}
		return this;
	}

	void initView(View v) {
		textTitle = (TextView) v.findViewById(R.id.textTitle);
		textview_dialog = (TextView) v.findViewById(R.id.textview_dialog);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_ok = (Button) v.findViewById(R.id.btn_ok);

		Sys.setOnClick(btn_cancel, on_btn_cancel_click);
		Sys.setOnClick(btn_ok, on_btn_ok_click);
	}

	View.OnClickListener on_btn_cancel_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			close();
		}
	};

	View.OnClickListener on_btn_ok_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

}
