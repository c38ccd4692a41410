/*
 * Stubs out the initViews and initData hooks as final no-ops and, on creation, caches the OcrApp
 * from OcrServer in hApp for subclasses.
 */
package cn.calbetor.app;

import android.os.Bundle;

import cn.calbetor.module.app.BaseActivity;
import cn.calbetor.uploadSdk.OcrServer;

public class McBaseActivity extends BaseActivity {
	public OcrApp hApp;

	@Override
	public final void initData() {
	}

	@Override
	public final void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hApp = OcrServer.getServer(getApplication()).getApp();
	}
}
