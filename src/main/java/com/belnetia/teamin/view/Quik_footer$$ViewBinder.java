/*
 * Connects a Quik_footer to its five text views: bind looks up each required view by id in the
 * source and casts it into the target field of the same name, and unbind clears all five fields to
 * null.
 */
package com.belnetia.teamin.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsazo.zzb.R;

public class Quik_footer$$ViewBinder<T extends Quik_footer> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing, so all five ids must be in the bound layout.
   * Each lookup reuses the single view variable before the cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = finder.castView(view, R.id.textView1, "field 'textView1'");
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = finder.castView(view, R.id.textView2, "field 'textView2'");
    view = finder.findRequiredView(source, R.id.textView3, "field 'textView3'");
    target.textView3 = finder.castView(view, R.id.textView3, "field 'textView3'");
    view = finder.findRequiredView(source, R.id.textView4, "field 'textView4'");
    target.textView4 = finder.castView(view, R.id.textView4, "field 'textView4'");
    view = finder.findRequiredView(source, R.id.textView5, "field 'textView5'");
    target.textView5 = finder.castView(view, R.id.textView5, "field 'textView5'");
  }

  @Override public void unbind(T target) {
    target.textView1 = null;
    target.textView2 = null;
    target.textView3 = null;
    target.textView4 = null;
    target.textView5 = null;
  }
}
