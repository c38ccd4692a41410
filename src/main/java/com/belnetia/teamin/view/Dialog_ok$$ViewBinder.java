/*
 * Connects a Dialog_ok to its views: bind looks up the required text view, cancel button and OK
 * button in the source by id and casts each into the matching target field, and unbind sets those
 * three fields back to null so the target no longer holds the views.
 */
package com.belnetia.teamin.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsazo.zzb.R;

public class Dialog_ok$$ViewBinder<T extends Dialog_ok> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_dialog, "field 'textview_dialog'");
    target.textview_dialog = finder.castView(view, R.id.textview_dialog, "field 'textview_dialog'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
    target.btn_ok = finder.castView(view, R.id.btn_ok, "field 'btn_ok'");
  }

  @Override public void unbind(T target) {
    target.textview_dialog = null;
    target.btn_cancel = null;
    target.btn_ok = null;
  }
}
