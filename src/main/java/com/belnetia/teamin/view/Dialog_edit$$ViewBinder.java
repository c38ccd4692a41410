/*
 * ButterKnife binder for Dialog_edit. bind() looks up each required view by id in the source and
 * casts it into the matching field, and unbind() sets the same four fields to null.
 * findRequiredView fails when an id is missing from the layout, and the description string names
 * the field in that error.
 */
package com.belnetia.teamin.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsazo.zzb.R;

public class Dialog_edit$$ViewBinder<T extends Dialog_edit> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the Dialog that Dialog_edit passes to ButterKnife.bind(), and the views are searched
   * in its content view.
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
  }

  /**
   * After this the fields are null until bind() runs again.
   */
  @Override public void unbind(T target) {
    target.editTextVoice = null;
    target.btn_cancel = null;
    target.btn_ok = null;
    target.textViewSoundTime = null;
  }
}
