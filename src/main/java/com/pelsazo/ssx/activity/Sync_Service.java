/*
 * Runs a two-way sync on a new thread each time the service is started, but only when
 * WifiUtil.HttpTest returns "ok": first a download pass, then an upload pass, then message 1 is
 * sent to the static handler. The download pass sends the last stamp stored in Sync_logDB, fetches
 * a gzip file into SDpath, unpacks it, hands it to JsonUtil and logs the new stamp. The upload
 * pass reads rows from QuickDB and sends each one according to its type: type 0 as inline JSON,
 * types 1 and 2 as file posts. All passes depend on the fields onCreate fills from the "UserInfo"
 * preferences and the package manager.
 */
package com.pelsazo.ssx.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.bean.Sync_log;
import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Sync_logDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.FileUtil;
import com.pelsazo.ssx.util.GZIP;
import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.ssx.util.JsonUtil;
import com.pelsazo.ssx.util.Sync_logUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.WifiUtil;

public class Sync_Service extends Service {
	
	int i;
	private SharedPreferences sp;
	/**
	 * Built in onCreate as external storage + "/belnetia/" + ccn + "/sync/"; if "ccn" is absent,
	 * string concatenation puts the text "null" in the path.
	 */
	private static String SDpath;
	
	String server_domain;
	
	/**
	 * Static, so it holds whatever the last actionStart passed; it may still be null if the
	 * service was started another way, hence the check before sending.
	 */
	private static Handler handler;
		
	/**
	 * Scratch list of pending upload rows; sync_u_mp clears it on entry and replaces it after its
	 * loop.
	 */
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays 0, the static default, if the package lookup in onCreate throws; it is sent as the
	 * "version" parameter on every request.
	 */
	private static int vercode;
	
	/**
	 * Read from "ssx_wifi_isup" with a default of true; while true, type 1 and 2 files upload only
	 * when getNetWorkType returns 4, and when false they upload on any network.
	 */
	private boolean wifi_isup;
	
	public Sync_Service() {
		i=0;
	}
	
	/**
	 * Stores the handler before starting the service, so the worker thread finds it when both
	 * passes end.
	 */
	public static void actionStart(Context ctx, Handler hf) {
		handler = hf;
		Intent i = new Intent(ctx, Sync_Service.class);
		i.setAction("cn.pelsazo.sync");
		ctx.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		server_domain = BaseUtils.getLocalProperty("URL", this);
		
		try {
			vercode = getPackageManager().getPackageInfo("com.pelsazo.zzb", 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SDpath = Environment.getExternalStorageDirectory() + "/belnetia/" + sp.getString("ccn", null) + "/sync/";
		// Read once per service instance, so a preference change takes effect only after the
		// service is created again.
		wifi_isup = sp.getBoolean("ssx_wifi_isup", true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Network and database work runs here so onStart returns at once; each start spawns its
		// own thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If the test fails, neither pass runs and the handler gets no message.
				if(WifiUtil.HttpTest(Sync_Service.this).equals("ok")){
					//下载
					sync_d_mp();
					//上传
					sync_u_mp();
					
					if (handler != null) {
						// Sent after both passes whatever their outcome, since neither pass
						// reports success.
						handler.sendEmptyMessage(1);
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * Asks the server for changes since the last logged stamp and applies them; a new Sync_log row
	 * is saved only when the file downloads and unpacks, so any failure leaves the old stamp in
	 * place and the next run asks for the same range again.
	 */
	public void sync_d_mp(){
		//读取sp
		//传递参数给服务器
		//接收JSOn
		//保存JSON里相关内容
		//更新数据库Sync_log
		
		Sync_logDB sync_logDB = new Sync_logDB(Sync_Service.this);
		// 查询账号上一次同步stamp
		Cursor cur = sync_logDB.selectLast_stamp(sp.getString("part", null));
		// Stays 0 when the account has no log row, so the first sync sends "ls_stamp=0.0", because
		// a double is concatenated.
		double ls_stamp = 0;
		if (cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				ls_stamp = cur.getDouble(cur.getColumnIndex("last_sync_stamp"));
			}
		}
		cur.close();
		
		// 拼接http https请求字符串
		String st = "cmd=sync_d_mp" + "&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null) + "&ls_stamp=" + ls_stamp+"&version="+vercode;
		
		// Captured before the request, so the logged span includes the network time.
		long startStamp = new Date().getTime();
		String startTime = Sync_logUtil.gettime();
		// 给服务端发送请求
		String result = HttpUtil.sync_d_mp(server_domain, st);
		
		
		Log.i("##sync_d_mp_result", result);
		try {
			// 判断是否是获取文件
			JSONObject json = new JSONObject(result);
			// A reply with one key is taken as having nothing to apply; the method returns without
			// logging.
			if (json.length() == 1) {
				sync_logDB.close();
				return;
			}
			String filemd = json.getString("filemd");
			// new_stamp is read as a long and widened to double so it can be compared with
			// ls_stamp.
			double lastSyncStamp = json.getLong("new_stamp");
			String errMsg = "";
			if (json.length() == 1) {
				errMsg = json.getString("err");
			}
			// Example: a stored 1000.0 and a new_stamp of 1000 give a difference of 0, so nothing
			// downloads and no row is logged.
			if (Math.abs(lastSyncStamp - ls_stamp) > 0) {
				// 判断是否SD卡
				if (!FileManager.isSD()) {
					sync_logDB.close();
					return;
				}
				// 创建文件夹
				FileManager.createDir(SDpath);
				// 创建文件
				String savepath = SDpath + filemd + ".gz";
				// filemd comes from the server; this rejects names such as "../x" that would
				// resolve outside SDpath, for both the .gz file and the unpacked file.
				if (!isWithinDir(SDpath, savepath) || !isWithinDir(SDpath, SDpath + filemd)) {
					sync_logDB.close();
					return;
				}
				File file = new File(savepath);
				// A failed create is only printed; the download is still attempted.
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 下载文件
				boolean b = HttpUtil.sync_d_mp_file(server_domain, filemd, savepath);
				if (b) {
					// 解压文件 解析JSON
					if (GZIP.doUncompressFile(savepath)) {
						String path = SDpath + filemd;
						JsonUtil.jsonFile(path, getApplicationContext(),
								sp.getString("part", null));
						// Both files are removed after parsing, so the sync folder keeps nothing
						// between runs.
						FileUtil.deleteSDFile(savepath);
						FileUtil.deleteSDFile(path);
						// save
						String owner = sp.getString("part", null);
						String synctask = "sync_d_mp";
						long endStamp = new Date().getTime();
						String endTime = Sync_logUtil.gettime();
						// 返回更新对象
						Sync_log sync_log = Sync_logUtil.remSync_log(startStamp,
								owner, synctask, startTime, endStamp, endTime,
								lastSyncStamp, errMsg);
						// This row supplies the ls_stamp for the next call of this method.
						sync_logDB.save(sync_log);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a JSON error too, because the catch only prints.
		sync_logDB.close();
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; adding the separator keeps
	 * a sibling such as ".../sync2" from passing as inside ".../sync". The directory itself also
	 * returns false. Any IOException counts as outside.
	 */
	private static boolean isWithinDir(String dir, String target) {
		try {
			String base = new File(dir).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			return resolved.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Copies pending rows into listitems first and closes the cursor and database before any
	 * network call, then sends each row according to its type.
	 */
	public void sync_u_mp(){
		//读取sp
		//传递参数给服务器
		//接收JSOn
		//保存JSON里相关内容
		
		listitems.clear();
		//从数据库取DTname,「内容解析为json」
		QuickDB quickDB = new QuickDB(Sync_Service.this);
		Cursor c = quickDB.selectBysync_status();
		while(c.moveToNext()){
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", c.getInt(c.getColumnIndex("id")));
			item.put("did", c.getInt(c.getColumnIndex("tabid")));
			item.put("dflag", c.getInt(c.getColumnIndex("dflag")));
			item.put("create_time", c.getString(c.getColumnIndex("create_time")));
			item.put("last_modify", c.getInt(c.getColumnIndex("last_modify")));
			item.put("sync_status", c.getInt(c.getColumnIndex("sync_status")));
			item.put("aflag", c.getInt(c.getColumnIndex("aflag")));
			item.put("type", c.getInt(c.getColumnIndex("type")));
			item.put("title", c.getString(c.getColumnIndex("title")));
			item.put("category", c.getString(c.getColumnIndex("category")));
			item.put("data", c.getString(c.getColumnIndex("data")));
			item.put("owner", c.getString(c.getColumnIndex("owner")));
			item.put("rec_second", c.getInt(c.getColumnIndex("rec_second")));
			item.put("file_name", c.getString(c.getColumnIndex("file_name")));
			item.put("file_size", c.getInt(c.getColumnIndex("file_size")));
			item.put("com_name", c.getString(c.getColumnIndex("com_name")));
			listitems.add(item);
		}
		c.close();
		quickDB.close();
		if(listitems.size() != 0){
			for(int i=0;i< listitems.size();i++){
				StringBuffer SB = new StringBuffer();
				// type is stored as an Integer, so it is compared through its string form.
				if(listitems.get(i).get("type").toString().equals("0")){
					// Built by hand: every value except data is wrapped in quotes, and data is
					// appended unquoted, so its column text becomes the JSON value of "data" as it
					// stands.
					SB.append("{\"id\":\"")
					.append(listitems.get(i).get("id")+"\"")
					.append(",\"dtname\":")
					.append("\"quick_record\",")
					.append("\"did\":\"").append(listitems.get(i).get("did").toString()+"\",")
					.append("\"dflag\":\"").append(listitems.get(i).get("dflag").toString()+"\"")
					.append(",\"row\":")
					.append("{\"create_time\":\"").append(listitems.get(i).get("create_time").toString()+"\",")
					.append("\"last_modify\":\"").append(listitems.get(i).get("last_modify").toString()+"\",")
					.append("\"sync_status\":\"").append(listitems.get(i).get("sync_status").toString()+"\",")
					.append("\"com_name\":\"").append(listitems.get(i).get("com_name").toString()+"\",")
					.append("\"aflag\":\"").append(listitems.get(i).get("aflag").toString()+"\",")
					.append("\"type\":\"").append(listitems.get(i).get("type").toString()+"\",")
					.append("\"title\":\"").append(listitems.get(i).get("title").toString()+"\",")
					.append("\"data\":").append(listitems.get(i).get("data").toString()+"}}");
					
					// The id lets the reply be looked up by key; the title is the key the row is
					// updated by.
					sync_u_mpsuji(SB.toString(), Integer.parseInt(listitems.get(i).get("id").toString()), listitems.get(i).get("title").toString());
				}else if(listitems.get(i).get("type").toString().equals("1")){
					// Type 1 files of 1,500,000 or more in file_size are never sent; 1,499,999
					// goes on to the network check.
					if(Integer.parseInt(listitems.get(i).get("file_size").toString())<1500000){
						if(WifiUtil.getNetWorkType(Sync_Service.this) == 4){
							sync_u_mpsulu(listitems.get(i).get("title").toString(), listitems.get(i).get("file_name").toString());
						}else if(!wifi_isup){
							sync_u_mpsulu(listitems.get(i).get("title").toString(), listitems.get(i).get("file_name").toString());
						}
					}
				}else if(listitems.get(i).get("type").toString().equals("2")){
					// Type 2 rows have no size limit, only the network rule.
					if(WifiUtil.getNetWorkType(Sync_Service.this) == 4){
						sync_u_mpkuaipai(listitems.get(i).get("title").toString(), listitems.get(i).get("file_name").toString());
					}else if(!wifi_isup){
						sync_u_mpkuaipai(listitems.get(i).get("title").toString(), listitems.get(i).get("file_name").toString());
					}
				}
			}
		}
		listitems = new ArrayList<HashMap<String,Object>>();
	}
	
	/**
	 * Posts one type 0 record. The reply must be a JSON object keyed by this row's id whose value
	 * is JSON text with dtname and did; those are written back to the row with this title. A
	 * missing key throws JSONException, which is printed, and the row stays unchanged.
	 */
	public void sync_u_mpsuji(String upJson,int id,String title){
		
					String s = "cmd=sync_u_mp" + "&sid=" + sp.getString("sid", null)
							+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
							+ sp.getString("ccn", null) + "&data=" + URLEncoder.encode(upJson)+"&version="+vercode;
					
					String r = HttpUtil.httpPostup(server_domain, s);
					
					try {
						JSONObject json = new JSONObject(r);
						JSONObject json1 = new JSONObject(json.getString(id+""));//它的key是id
						if(json1.toString() != null){
							String dtname = json1.getString("dtname");
							int did = json1.getInt("did");
							QuickDB quickDB = new QuickDB(Sync_Service.this);
							quickDB.updateDT(title, dtname, did);
							quickDB.close();
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
	}
	
	/**
	 * Uploads a type 1 row by file name: the row is looked up again, FileManager builds the JSON
	 * part, and the file under FileManager.path goes with the post. Only when the reply has a key
	 * equal to the row id is the row marked 2, 2 and given the id that jXJson extracts.
	 */
	public void sync_u_mpsulu(String title,String fileName){
		
		//根据file_name查询所有属性
		QuickDB quickDb = new QuickDB(Sync_Service.this);
		Quick quick = quickDb.select(fileName);
		//mp得到base64和data->json
		String json = FileManager.getFileManager().download(quick);
		
		// Local variable that shadows the field; it reads the same preferences file.
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String sid = sp.getString("sid",null);
		String ssn = sp.getString("ssn",null);
		String ccn = sp.getString("ccn",null);
		//一些参数
		String str = "cmd=sync_u_mp"+"&sid="+sid+"&ssn="+ssn+"&ccn="+ccn+"&data="+URLEncoder.encode(json)+"&version="+vercode;
		
		//取url、base64和data给服务端post
		String result = HttpUtil.httpPostBase64(server_domain, FileManager.path+File.separator+fileName, str);
		
		//根据返回result更新该表字段sync_status
		try {
			JSONObject json1 = new JSONObject(result);
			JSONObject j = new JSONObject(json1.getString(quick.getId()+""));
			if(j.toString() != null){
				quickDb.updateAflag(fileName, 2, 2);
				//解析json更新did
				int id = FileManager.getFileManager().jXJson(quick, result);
				// Updated by title, while the aflag update above is keyed by file name.
				quickDb.updateTabId(id, quick.getTitle());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		quickDb.close();	
	}
	
	/**
	 * Same flow as sync_u_mpsulu for a KuaiPaiDB row, but the file sent is the "480_" copy in the
	 * kuaipai folder, and that copy is deleted once the server acknowledges it.
	 */
	public void sync_u_mpkuaipai(String title, String fileName){
		
		//根据file_name查询所有属性
		KuaiPaiDB kuaipaiDb = new KuaiPaiDB(Sync_Service.this);
		Quick quick = kuaipaiDb.select(fileName);
		//mp得到base64和data->json
		String json = FileManager.photoUpLoad(quick);
		
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String sid = sp.getString("sid",null);
		String ssn = sp.getString("ssn",null);
		String ccn = sp.getString("ccn",null);
		//一些参数
		String str = "cmd=sync_u_mp"+"&sid="+sid+"&ssn="+ssn+"&ccn="+ccn+"&data="+URLEncoder.encode(json)+"&version="+vercode;
		
		//取url、base64和data给服务端post
		File filephoto = new File(Environment.getExternalStorageDirectory()+File.separator+"belnetia"+File.separator+ccn+File.separator+"kuaipai"+File.separator+"480_"+fileName.substring(fileName.lastIndexOf("/") + 1));
		String result = HttpUtil.httpPostBase64(server_domain, filephoto.getAbsolutePath(), str);
		
		//根据返回result更新该表字段sync_status
		try {
			JSONObject json1 = new JSONObject(result);
			JSONObject j = new JSONObject(json1.getString(quick.getId()+""));
			if(j.toString() != null){
				kuaipaiDb.updateAflag(fileName, 2, 2);
				//解析json更新did
				int id = FileManager.getFileManager().jXJson(quick, result);
				kuaipaiDb.updateTabId(id, fileName);
				kuaipaiDb.close();
				// Deleted only after the reply carried this row's id, so a failed upload keeps the
				// file for the next run.
				filephoto.delete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		kuaipaiDb.close();
		
		
	}
}
