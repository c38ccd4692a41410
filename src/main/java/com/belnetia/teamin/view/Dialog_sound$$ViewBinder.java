/*
 * Connects a Dialog_sound to its views: bind looks up the required volume icon and text view by id
 * in the source and casts them into the target's fields, and unbind clears both fields to null.
 */
package com.belnetia.teamin.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsazo.zzb.R;

public class Dialog_sound$$ViewBinder<T extends Dialog_sound> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent, so a layout missing either view stops binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recorder_dialog_icon, "field 'recorder_dialog_icon'");
    target.recorder_dialog_icon = finder.castView(view, R.id.recorder_dialog_icon, "field 'recorder_dialog_icon'");
    view = finder.findRequiredView(source, R.id.recorder_dialog_text, "field 'recorder_dialog_text'");
    target.recorder_dialog_text = finder.castView(view, R.id.recorder_dialog_text, "field 'recorder_dialog_text'");
  }

  @Override public void unbind(T target) {
    target.recorder_dialog_icon = null;
    target.recorder_dialog_text = null;
  }
}
