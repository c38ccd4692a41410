package com.pelsazo.zzb.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.login.doLogin;

import java.net.URLEncoder;

/**
 * 订单的接口业务类: 按命令号在后台线程中请求服务器(带会话,见doLogin.sessionPost),
 * 返回的JSON字符串放入msg.obj,命令号放入msg.what,发给handler
 * 10 sync_d_ord_base, 11 sync_d_ord_cuinfo, 12 sync_d_ord_searchprod, 13 sync_d_ord_pic,
 * 14 sync_d_ord_data, 15 sync_u_ord_save, 16 sync_d_ord_prod, 17 sync_d_ord_searchcust
 */
public class doOrder {

	private Context context;

	public doOrder(Context context) {
		this.context = context;
	}

	/**
	 * @param handler 接收返回结果
	 * @param code 命令号
	 * @param arg 命令的参数:客户id,搜索关键字或二维码,产品id,订单id或订单JSON
	 */
	public void getOrderByCmd(final Handler handler, final int code, final String arg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String a = URLEncoder.encode(arg == null ? "" : arg);
				String path = "/inf/sync/d.xt";
				String params;
				switch (code) {
					case 10:
						params = "cmd=sync_d_ord_base";
						break;
					case 11:
						params = "cmd=sync_d_ord_cuinfo&cu_id=" + a;
						break;
					case 12:
						params = "cmd=sync_d_ord_searchprod&key=" + a;
						break;
					case 13:
						params = "cmd=sync_d_ord_pic&id=" + a;
						break;
					case 14:
						params = "cmd=sync_d_ord_data&id=" + a;
						break;
					case 15:
						path = "/inf/sync/u.xt";
						params = "cmd=sync_u_ord_save&data=" + a;
						break;
					case 16:
						params = "cmd=sync_d_ord_prod";
						break;
					case 17:
						params = "cmd=sync_d_ord_searchcust&key=" + a;
						break;
					default:
						return;
				}
				String result = doLogin.doLogin(context).sessionPost(path, params).toString();
				Message msg = handler.obtainMessage(code, result);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
