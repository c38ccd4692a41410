package xt.crm.mobi.c.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * The older version's screens: each gets the controller, and builds its views in setContent().
 */
public class BaseActivity extends Activity {
	protected Ctrler ctrler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctrler = Ctrler.getInstance(this);
		ctrler.setCurrentActivity(this);
		setContent();
	}

	/** Sets the screen's views; subclasses call super first. */
	protected void setContent() {
	}
}
