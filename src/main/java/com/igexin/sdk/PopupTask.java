/*
 * Copies fields of the message into a new sdk.b.a.a.b.i and wraps it for the service's
 * taskManager. Only when taskManager.a returns true and the wrapper's e flag is set does it call
 * sdk.b.a.a.c.i.a().a with the wrapper's g and f. In that case a message whose e() is 0 also gets
 * a notification.
 */
package com.igexin.sdk;

class PopupTask implements Runnable {

	final GexinMainService service;
	final sdk.b.a.a.b.j message;

	PopupTask(GexinMainService service, sdk.b.a.a.b.j message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {

		sdk.b.a.a.b.i tmsg = new sdk.b.a.a.b.i();
		tmsg.a(message.e());
		tmsg.a(message.d());
		tmsg.d(message.a());
		tmsg.b(3);
		tmsg.c(message.p());
		tmsg.e(message.b());
		tmsg.a(String.valueOf(message.i()));

		sdk.b.a.a.e.b.b.a htb = new sdk.b.a.a.e.b.b.a(message.c(), tmsg);
		sdk.b.a.a.e.b.d executor = new sdk.b.a.a.e.b.d(htb);
		boolean is = service.taskManager.a(executor, true, false);
		if (is && htb.e) {
			sdk.b.a.a.c.i.a().a(htb.g, htb.f, htb.f.i());

			// 通知状态
			if (message.e() == 0) {
				sdk.c.a.c.a.c("GexinMainService", "弹通知栏");
				service.showNotification(message);

			}
		}

	}

}
