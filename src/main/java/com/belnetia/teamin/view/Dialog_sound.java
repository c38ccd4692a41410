/*
 * Displays a recording dialog with a volume icon and a status text. The constructor builds a
 * themed Dialog on the dialog_sound layout and binds both views, show sets the text and displays
 * the dialog, and setVoice swaps the icon to match a level.
 */
package com.belnetia.teamin.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelsazo.zzb.R;

public class Dialog_sound {
	@Bind(R.id.recorder_dialog_icon)
	ImageView recorder_dialog_icon = null;
	@Bind(R.id.recorder_dialog_text)
	TextView recorder_dialog_text = null;

	int[] voiceImg = {R.drawable.windows_icon_mikebg001,
			R.drawable.windows_icon_mikebg002,
			R.drawable.windows_icon_mikebg003,
			R.drawable.windows_icon_mikebg004,
			R.drawable.windows_icon_mikebg005,};//录音音量

	Context mCont = null;
	public Dialog dialog;

	public Dialog_sound(Context context) {
		mCont = context;

		dialog = new Dialog(context , R.style.Theme_AudioDialog);
		dialog.setContentView(R.layout.dialog_sound);
		ButterKnife.bind(this, dialog);
		initView(dialog);
	}
	/**
	 * Levels 0 through 4 pick the matching image; anything else, such as -1 or 7, falls back to
	 * the fifth image, voiceImg[4].
	 */
	public void setVoice(int val){
		if (recorder_dialog_icon != null) {
			if(val >= 0 && val < voiceImg.length){
				recorder_dialog_icon.setImageResource(voiceImg[val]);
			}else{
				recorder_dialog_icon.setImageResource(voiceImg[4]);
			}
		}
	}
	public void show(String txt) {

		try {
			recorder_dialog_text.setText(txt);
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

	}
}
