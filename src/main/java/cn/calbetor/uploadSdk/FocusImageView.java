/*
 * Draws the tap-to-focus indicator. It starts hidden; startFocus centres it on a point inside a
 * RelativeLayout parent, shows the idle image, shrinks it and schedules a hide after 3500 ms.
 * onFocusSuccess and onFocusFailed swap the image, drop that pending hide and hide the view 1000
 * ms later instead, all through the one Handler. All three images load from the same asset, so
 * they look the same unless replaced through the setters, which exist for the idle and success
 * images only.
 */
package cn.calbetor.uploadSdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.calbetor.app.camera.BitmapLoader;

import java.util.ArrayList;

public class FocusImageView extends ImageView {
	public static final String TAG = "FocusImageView";

	private int mFocusImg = -1;
	private int mFocusSucceedImg = -1;
	private int mFocusFailedImg = -1;
	private final static int NO_ID = -1;
	private static final String[] bmpNames = new String[] { "ocr/focus_icon.9.png" };

	private Drawable mFocusDrawable = null;
	private Drawable mFocusSucceedDrawable = null;
	private Drawable mFocusFailedDrawable = null;

	private ArrayList bmList = new ArrayList();

	/**
	 * Shrinks from full size to 60% on both axes around the view's centre (pivot type
	 * RELATIVE_TO_SELF at 0.5); fillAfter, set in the constructors, keeps it shrunk until
	 * clearAnimation.
	 */
	private ScaleAnimation animation = new ScaleAnimation(1.0F, 0.6F, 1.0F,
			0.6F, 1, 0.5F, 1, 0.5F);

	private Handler mHandler;

	public FocusImageView(Context context) {
		super(context);
		this.animation.setDuration(500L);
		this.animation.setFillAfter(true);
		this.setVisibility(View.GONE);
		this.mHandler = new Handler();
		// Density is truncated to an int, so 1.5 gives 1 and 2.75 gives 2.
		int sc = (int) context.getResources().getDisplayMetrics().density;

		// The context must be an Activity, otherwise the cast throws.
		this.mFocusDrawable = BitmapLoader.loadDrawable((Activity) context, this.bmList,
				this.bmpNames[0], this.bmpNames[0], sc);
		this.mFocusSucceedDrawable = BitmapLoader.loadDrawable((Activity) context,
				this.bmList, this.bmpNames[0], this.bmpNames[0], sc);
		this.mFocusFailedDrawable = BitmapLoader.loadDrawable((Activity) context,
				this.bmList, this.bmpNames[0], this.bmpNames[0], sc);
		this.setImageDrawable(this.mFocusDrawable);
	}

	/**
	 * Unlike the one-argument constructor, this sets no drawable; startFocus sets the idle image
	 * before showing the view.
	 */
	public FocusImageView(Context context, AttributeSet atset) {
		super(context, atset);
		this.animation.setDuration(500L);
		this.animation.setFillAfter(true);
		this.setVisibility(View.GONE);
		this.mHandler = new Handler();
		int sc = (int) context.getResources().getDisplayMetrics().density;

		this.mFocusDrawable = BitmapLoader.loadDrawable((Activity) context, this.bmList,
				this.bmpNames[0], this.bmpNames[0], sc);
		this.mFocusSucceedDrawable = BitmapLoader.loadDrawable((Activity) context,
				this.bmList, this.bmpNames[0], this.bmpNames[0], sc);
		this.mFocusFailedDrawable = BitmapLoader.loadDrawable((Activity) context,
				this.bmList, this.bmpNames[0], this.bmpNames[0], sc);

	}

	public void onFocusFailed() {
		this.setImageDrawable(this.mFocusFailedDrawable);
		// A null token removes every pending callback and message, including the 3500 ms hide
		// posted by startFocus.
		this.mHandler.removeCallbacksAndMessages(null);
		Runnable hide = new Runnable() {
			public void run() {
				FocusImageView.this.clearAnimation();
				FocusImageView.this.setVisibility(View.GONE);
			}
		};
		this.mHandler.postDelayed(hide, 1000L);
	}

	public void onFocusSuccess() {
		this.setImageDrawable(this.mFocusSucceedDrawable);
		// As in onFocusFailed, clears the 3500 ms hide from startFocus so the view stays for 1000
		// ms after the result.
		this.mHandler.removeCallbacksAndMessages(null);
		Runnable hide = new Runnable() {
			public void run() {
				FocusImageView.this.clearAnimation();
				FocusImageView.this.setVisibility(View.GONE);
			}
		};
		this.mHandler.postDelayed(hide, 1000L);
	}

	public void setmFocusDrawable(Drawable mFocusDrawable) {
		this.mFocusDrawable = mFocusDrawable;
	}

	public void setmFocusSucceedDrawable(Drawable mFocusSucceedDrawable) {
		this.mFocusSucceedDrawable = mFocusSucceedDrawable;
	}

	public void startFocus(Point point) {
		// The parent must be a RelativeLayout, since the layout params are cast to its type.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		// Offsets by half the view size to centre it: a point (300, 400) on an 80 by 80 view gives
		// left 260 and top 360; before the view has been laid out its size is 0, so its corner
		// lands on the point.
		params.topMargin = point.y - this.getHeight() / 2;
		params.leftMargin = point.x - this.getWidth() / 2;
		this.setLayoutParams(params);
		this.setVisibility(View.VISIBLE);
		this.setImageDrawable(this.mFocusDrawable);
		this.startAnimation(this.animation);
		// Hides the indicator if no focus result arrives within 3500 ms.
		this.mHandler.postDelayed(new Runnable() {
			public void run() {
				FocusImageView.this.clearAnimation();
				FocusImageView.this.setVisibility(View.GONE);
			}
		}, 3500L);
	}
}
