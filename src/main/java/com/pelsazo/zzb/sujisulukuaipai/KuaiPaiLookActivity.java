/*
 * Shows one saved photo of the quick capture list: the compressed copy under belnetia/zzb/kuaipai
 * named by the "filename" extra, with the "title" extra in the toolbar.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsazo.zzb.R;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KuaiPaiLookActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kuai_pai_look);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getIntent().getStringExtra("title"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ImageView image = (ImageView) findViewById(R.id.kuaipai_look_image);
		File file = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "belnetia/zzb/kuaipai/" + getIntent().getStringExtra("filename"));
		if (file.exists()) {
			image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
