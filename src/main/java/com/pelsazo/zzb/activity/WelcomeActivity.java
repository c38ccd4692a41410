package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The older version's start screen: hands over to the app's launcher screen (its welcome and
 * sign-in).
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
