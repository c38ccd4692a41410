/*
 * On back, unless the activity's doActionId equals sdk.b.a.a.c.a.H, this sends the result
 * broadcast itself. It clears broadcastOnPause so onPause does not send it again, then dismisses
 * the dialog and finishes the activity.
 */
package com.igexin.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

class PopupKeyListener implements DialogInterface.OnKeyListener {
	private final GexinSdkActivity activity;
		
		PopupKeyListener(GexinSdkActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // 监听back键
				if( !this.activity.doActionId.equals(sdk.b.a.a.c.a.H) ){			
					Intent bcintent = this.activity.createBroadcastIntent(this.activity.groupId, this.activity.msgId,this.activity.doActionId);
					this.activity.sendBroadcast(bcintent);
					this.activity.broadcastOnPause = false;

					dialog.dismiss();
					this.activity.finish();
				}
				break;

			default:
				break;
			}
			// Returning true consumes every key, so back does nothing when the id matches H.
			return true;
		}

	}
