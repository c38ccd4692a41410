/*
 * Shows a swipeable full-screen gallery of image addresses taken from the launching intent's
 * extras, with a dot indicator, and closes on a tap. onCreate hides the action bar, wires the back
 * button, then calls initData. initData fills the list from the extras, hands it to
 * PicShowAdapter, binds the indicator and jumps to the start page. Touches on the container go to
 * a gesture detector and are then passed on to the pager.
 */
package com.pelsazo.zzb.PicBrower;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class PicBrowerActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportActionBar()!=null){
      getSupportActionBar().hide();
    }
    setContentView(R.layout.activity_pic_brower);
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PicBrowerActivity.this.finish();
      }
    });
    initData();
  }

  public static int[] FLAG_ENUM = { 0, 1, 2, 3 };

  private RelativeLayout container;
  private CircleIndicator indicator;
  private PicShowViewPager viewPager;
  private List<String> views;

  /**
   * Page index to open on; it stays 0 unless the extras carry flag 0 with a position.
   */
  private int position = 0;

  @SuppressLint("WrongViewCast")
  private void initData() {
    indicator = (CircleIndicator) findViewById(R.id.indicator);
    viewPager = (PicShowViewPager) findViewById(R.id.viewPager);
    // Keeps two pages on each side of the current one alive, so neighbouring images stay loaded
    // while swiping.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setPageMargin(10);

    views = new ArrayList<>();

    Bundle bundle = getIntent().getExtras();
    // The launching intent must carry extras; only flag 0 fills the list, and any other value
    // leaves views empty and the pager blank.
    switch (bundle.getInt(ImageBrowseIntent.PARAM_FLAG_ENUM)) {
      case 0:
        ArrayList<String> imageList = (ArrayList<String>) bundle.get(ImageBrowseIntent.PARAM_URL_GROUP);
        for (int i = 0; i < imageList.size(); i++) {
          views.add(imageList.get(i));
        }
        indicator.setVisibility(View.VISIBLE);
        position = bundle.getInt(ImageBrowseIntent.PARAM_POSITION);
        break;
    }

    PicShowAdapter adapter = new PicShowAdapter(this, views);

    viewPager.setAdapter(adapter);
    // The adapter is set first because the indicator draws its dots from the pager's adapter
    // count.
    indicator.setViewPager(viewPager);
    container = (RelativeLayout) findViewById(R.id.container);

    viewPager.setCurrentItem(position);

    // Returning true from onSingleTapUp makes onTouchEvent report true on the finger-up of a
    // single tap, which the touch listener treats as the signal to close.
    final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
      @Override public boolean onSingleTapUp(MotionEvent e) {
        return true;
      }
    });
    container.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (tapDetector.onTouchEvent(event)) {
          PicBrowerActivity.this.finish();
        }
        // Every event, the closing tap included, is still passed to the pager so swipes anywhere
        // on the container change the page.
        return viewPager.dispatchTouchEvent(event);
      }
    });
    container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PicBrowerActivity.this.finish();
      }
    });

  }

}
