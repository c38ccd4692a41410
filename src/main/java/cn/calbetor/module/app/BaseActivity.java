/*
 * Extends Activity with a reusable progress dialog, toast and launch helpers, a list of
 * StackElement objects, and dismissal of registered dialogs when the activity is destroyed.
 * setContentView inflates the layout and then calls the initViews and initData hooks in that
 * order. Dialogs are held through weak references, so registering one does not keep it alive.
 */
package cn.calbetor.module.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseActivity extends Activity implements ActivityHost {
	private ProgressDialog progressDialog;
	/**
	 * Holds StackElement objects in insertion order; duplicates are allowed.
	 */
	private ArrayList stackArr = new ArrayList();
	/**
	 * WeakReferences to dialogs that onDestroy dismisses.
	 */
	private ArrayList autoDismiss = new ArrayList();

	/**
	 * 功能概述：将转入的字符串从object中设置出来
	 * 
	 * @param value
	 * @return
	 */
	private String obj2Str(Object value) {
		String result;
		// A String is used as is, an Integer is read as a string resource id, and anything else,
		// null included, gives null.
		if (value instanceof String) {
			result = (String) value;
		} else if (value instanceof Integer) {
			result = this.getString(((Integer) value).intValue());
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * 将dialog移交至自动关闭列表
	 * 
	 * @param dialog
	 */
	public void addAutoDismiss(Dialog dialog) {
		if (dialog != null) {
			// A weak reference lets a dropped dialog be collected; onDestroy then skips it.
			autoDismiss.add(new WeakReference(dialog));
		}

	}

	public void addStackElement(StackElement stackElement) {
		if (stackElement != null) {
			stackArr.add(stackElement);
		}

	}

	public void delStackElement(StackElement stackElement) {
		if (stackElement != null) {
			// Removes only the first equal entry if the element was added twice.
			stackArr.remove(stackElement);
		}

	}

	public void mumDismiss() {
		// The dialog is kept after dismissal so the next mumShow reuses it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * @param title
	 * @param message
	 * @param onCancelListener
	 */
	public void mumShow(Object title, Object message,
			DialogInterface.OnCancelListener onCancelListener) {
		String titleText = this.obj2Str(title);
		String messageText = this.obj2Str(message);
		// Nothing is shown only when both are missing; with one null the dialog still shows, with
		// a null title or message.
		if (titleText == null && messageText == null) {
			// 什么也不输入直接return
			return;
		}

		ProgressDialog pd = this.progressDialog;
		if (pd == null) {
			// The first call builds an indeterminate, cancelable dialog and registers it for
			// dismissal in onDestroy; later calls reuse it with the new listener and text.
			pd = ProgressDialog.show(this, titleText, messageText, true, true,
					onCancelListener);
			this.progressDialog = pd;
			this.addAutoDismiss(pd);
		} else {
			pd.setOnCancelListener(onCancelListener);
			pd.setTitle(titleText);
			pd.setMessage(messageText);
			pd.show();
		}
	}

	@Override
	protected void onDestroy() {
		for (int n = this.stackArr.size() - 1; n >= 0; --n) {
			this.stackArr.get(n);
		}
		// Dialogs still alive are dismissed before super.onDestroy, so no dialog window outlives
		// the activity.
		for (int i = 0; i < this.autoDismiss.size(); i++) {
			WeakReference wref = (WeakReference) autoDismiss.get(i);
			Dialog dialog = (Dialog) wref.get();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Iterator n = this.stackArr.iterator();

		while (n.hasNext()) {
			n.next();
		}

	}

	@Override
	protected void onStop() {
		for (int n = this.stackArr.size() - 1; n >= 0; --n) {
			this.stackArr.get(n);
		}

		super.onStop();
	}

	/**
	 * @param layoutResID
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views are set up before data, right after the layout is inflated.
		this.initViews();
		this.initData();
	}

	/**
	 * @param toClass
	 */
	public void showActivity(Class toClass) {
		Intent intent = new Intent(this, toClass);
		this.startActivity(intent);
	}

	public void showLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
