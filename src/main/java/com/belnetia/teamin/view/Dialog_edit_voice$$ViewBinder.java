/*
 * ButterKnife binder for Dialog_edit_voice. bind() looks up five required views by id and casts
 * each into its field, and unbind() sets those fields to null. A missing id makes findRequiredView
 * fail with the field named in the description.
 */
package com.belnetia.teamin.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsazo.zzb.R;

public class Dialog_edit_voice$$ViewBinder<T extends Dialog_edit_voice> implements ButterKnife.ViewBinder<T> {
  /**
   * Dialog_edit_voice calls this again after switching to dialog_edit_voice_big, so that layout
   * must also contain all five ids.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTextVoice, "field 'editTextVoice'");
    target.editTextVoice = finder.castView(view, R.id.editTextVoice, "field 'editTextVoice'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
    target.btn_ok = finder.castView(view, R.id.btn_ok, "field 'btn_ok'");
    view = finder.findRequiredView(source, R.id.textViewSoundTime, "field 'textViewSoundTime'");
    target.textViewSoundTime = finder.castView(view, R.id.textViewSoundTime, "field 'textViewSoundTime'");
    view = finder.findRequiredView(source, R.id.imageViewPlay, "field 'imageViewPlay'");
    target.imageViewPlay = finder.castView(view, R.id.imageViewPlay, "field 'imageViewPlay'");
  }

  /**
   * After this the fields are null until bind() runs again.
   */
  @Override public void unbind(T target) {
    target.editTextVoice = null;
    target.btn_cancel = null;
    target.btn_ok = null;
    target.textViewSoundTime = null;
    target.imageViewPlay = null;
  }
}
