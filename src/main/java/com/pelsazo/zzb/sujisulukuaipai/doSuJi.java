package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;

import com.pelsazo.zzb.bean.Record_Suggest;
import com.pelsazo.zzb.db.Record_SuggestDB;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.HttpUtil_SSX;

import java.io.File;

import org.json.JSONObject;

/**
 * 记录派：从服务器同步速记模板（sync_d_mp）。服务器回复 filemd 和 new_stamp，
 * 模板在 /system/mpinf_down.xt?filemd.gz 的压缩文件里，解压后写入 record_suggest。
 */
public class doSuJi {
    private Context context;
    private SharedPreferences sp;

    private doSuJi(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static doSuJi doSuJi(Context context) {
        return new doSuJi(context);
    }

    /**
     * Fetches the templates changed since the last stamp into record_suggest, then sends what to
     * the handler, whether or not anything was fetched.
     */
    public void sync_d_mp(final Handler handler, final int what) {
        new Thread() {
            public void run() {
                try {
                    String server = BaseUtils.getLocalProperty("URL", context);
                    String com = sp.getString("com", "");
                    String stampKey = "sync_d_mp_stamp_" + com + "_" + sp.getString("part", "");
                    long ls_stamp = sp.getLong(stampKey, 0);
                    String st = "cmd=sync_d_mp&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "")
                            + "&ccn=" + sp.getString("ccn", "") + "&ls_stamp=" + ls_stamp;
                    JSONObject json = new JSONObject(HttpUtil_SSX.sync_d_mp(server, st));
                    // 只有一个键（err）表示没有新数据
                    if (json.length() > 1 && json.getLong("new_stamp") != ls_stamp) {
                        String filemd = json.getString("filemd");
                        File gz = new File(context.getCacheDir(), "mpinf.gz");
                        if (HttpUtil_SSX.sync_d_mp_file(server, filemd, gz.getAbsolutePath())) {
                            saveSuggest(new JSONObject(GZIP.read(gz)), com);
                            sp.edit().putLong(stampKey, json.getLong("new_stamp")).commit();
                        }
                        gz.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(what);
            }
        }.start();
    }

    /**
     * The file holds numbered entries {dtname, did, row}; record_suggest rows with status 1 are
     * saved or updated by did, status 0 and 2 are deleted.
     */
    private void saveSuggest(JSONObject json, String com) throws Exception {
        Record_SuggestDB db = new Record_SuggestDB(context);
        for (int i = 0; json.has(i + ""); i++) {
            JSONObject item = json.getJSONObject(i + "");
            if (!item.getString("dtname").equals("record_suggest")) {
                continue;
            }
            int did = item.getInt("did");
            JSONObject row = item.getJSONObject("row");
            if (row.getInt("status") != 1) {
                db.deleteByDid(did, com);
                continue;
            }
            Record_Suggest suggest = new Record_Suggest();
            suggest.setCategory(row.getString("category"));
            suggest.setData(row.getString("data"));
            suggest.setCreate_date(row.getString("create_date"));
            suggest.setLast_modify(row.getString("last_modify"));
            suggest.setOwner(row.getString("owner"));
            suggest.setCom(com);
            suggest.setDtname(item.getString("dtname"));
            suggest.setDid(did);
            Cursor cur = db.selectByDid(com, did);
            int nums = cur.getCount();
            cur.close();
            if (nums != 0) {
                db.updateByDid(suggest, did, com);
                db = new Record_SuggestDB(context);
            } else {
                db.save(suggest);
            }
        }
        db.close();
    }
}
