/*
 * Shows an action-sheet style dialog of five text options and hands the text of the tapped option
 * to a callback. The constructor builds the Dialog on the quik_footer layout and binds the views.
 * Through initView, it routes all five clicks to on_textView1_click, which passes the tapped
 * view's text to mOnClickTrue. showLocation stores that callback and positions the dialog before
 * showing it.
 */
package com.belnetia.teamin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belnetia.teamin.model.Sys;
import com.pelsazo.zzb.R;

import rxaa.df.Func1;
import rxaa.df.df;

public class Quik_footer {

	@Bind(R.id.textView1)
	TextView textView1 = null;
	@Bind(R.id.textView2)
	TextView textView2 = null;
	@Bind(R.id.textView3)
	TextView textView3 = null;
	@Bind(R.id.textView4)
	TextView textView4 = null;
	@Bind(R.id.textView5)
	TextView textView5 = null;

	Context mCont = null;
	public Dialog dialog;

	public Quik_footer(Context context) {
		mCont = context;

		dialog = new Dialog(context , R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.quik_footer);
		ButterKnife.bind(this, dialog);
		initView(dialog);
	}

	public void showLocation(   View vv, Func1<String> onClickTrue){
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值

		dialogWindow.setGravity( Gravity.LEFT | Gravity.TOP);

		// The top-left corner lands 280 dp left of the anchor's left edge and 25 dp above its
		// bottom, with both offsets converted to pixels by dp2px.
		lp.x = vv.getLeft()- df.dp2px(280);// 新位置X坐标
		lp.y = vv.getBottom()-df.dp2px(25); // 新位置Y坐标

		mOnClickTrue=onClickTrue;

		dialog.show();

	}



	/**
	 * Keeps the callback from the last showLocation call; if showLocation was never called there
	 * is no callback, and taps do nothing.
	 */
	public void show( ) {
		try {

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

	void initView(Dialog dialog) {
		Sys.setOnClick(textView1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_textView1_click(v);
			}
		});

		Sys.setOnClick(textView2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_textView1_click(v);
			}
		});

		Sys.setOnClick(textView3, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_textView1_click(v);
			}
		});

		Sys.setOnClick(textView4, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_textView1_click(v);
			}
		});

		Sys.setOnClick(textView5, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_textView1_click(v);
			}
		});

	}

	/**
	 * Does not close the dialog; a null callback makes the tap a no-op.
	 */
	void on_textView1_click(View v) {

	 	if (mOnClickTrue!=null)
        {
			mOnClickTrue.run(((TextView)v).getText().toString() );
		}

	}

	Func1<String> mOnClickTrue = null;


}
