/*
 * Static helpers that connect the sync protocol to the local LDTDatabaseHelper store: caller,
 * customer and contact lookups, a remote down/up call, and processing of a download response held
 * in a ClientContext. parseAndDown reads the response's "option" object. For FILE core data it
 * either sends handler message 9 when md is empty and size is "0", or downloads the gzip file,
 * unpacks it, parses it into the database, sets "isinit" and sends message 8. For JSON deletion
 * ids it removes the listed contacts. It then stores "new_stamp" as "lsstamp", and it always
 * finishes by recording the sync time, contact count and stamp in preferences and in the user row.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.User;
import com.pelsazo.zzb.util.ConversionNum;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.ParseFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CTIService {
    private static final String TAG = "CTIService";

    public static CTI getCtiInfoByTel(String tel, SharedPreferences sp, Context c) {
        // The database is queried with the converted form of the number from
        // ConversionNum.getHexTelNumUpdate, not with the raw tel string.
        String num = ConversionNum.getHexTelNumUpdate(tel);
        Log.d(TAG, "num : " + num);

        LDTDatabaseHelper databaseHelper = LDTDatabaseHelper.getInstance(c);

        CTI cti = databaseHelper.getCtiInfoByTel(num);
        return cti;
    }

    public static Customer getCustomerInfoBycuID(Context c,SharedPreferences sp, int cu_id) {
        // The integer id is turned into its decimal string, for example 42 becomes "42", for the
        // helper's query.
        String scu_id=""+cu_id;
        LDTDatabaseHelper databaseHelper = LDTDatabaseHelper.getInstance(c);
        Customer customer = databaseHelper.getCustomerInfoBycuID(scu_id);
        return customer;
    }

    public static Contact getContactInfoByconID(Context c, SharedPreferences sp,int con_id) {
        String scon_id=""+con_id;
        LDTDatabaseHelper databaseHelper = LDTDatabaseHelper.getInstance(c);
        Contact contact = databaseHelper.getContactInfoByconID(scon_id);
        return contact;
    }
    public static void  downAndUp(ClientContext context,String service_domain,String param){
        RemoAPI remoapi = new RemoAPI(context);
        try {
            remoapi.downAndup(service_domain,param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void parseAndDown(ClientContext context,SharedPreferences sp,Handler handler,Context c,String ls_stamp) {
        // Name built from the stored "ccn" and "part" values; it is passed to file parsing and to
        // the final user update.
        String DB_NAME = sp.getString("ccn",null) + sp.getString("part",null);
        JSONObject option;
        try {
            option = new JSONObject(context.getDownJson("option"));
            // getString throws if "core_data_type" is missing, which jumps to the catch, skips the
            // stamp update, and still runs the finally block.
            if(option.getString("core_data_type").equals("FILE")) {
                JSONObject core_data_file = new JSONObject(context.getDownJson("core_data_file"));
                String md = core_data_file.getString("md");
                String size=core_data_file.getString("size");
                if(md.equals("")&&size.equals("0")){
                    handler.sendEmptyMessage(9);
                }
                else {
                    haveDown(md,sp,handler,context,c,ls_stamp,DB_NAME,size);
                }
            }
            if(option.getString("del_ids_type").equals("JSON")) {
                // getDownJson returns "" for a missing key, so the length check skips deletion
                // when there are no "del_ids".
                if(context.getDownJson("del_ids")!=null && context.getDownJson("del_ids").length()>0) {
                    parseDel(context,DB_NAME,c);
                }
            }
            // Reached only when every step above finished without throwing; commit writes
            // synchronously.
            sp.edit().putString("lsstamp",context.getDownJson("new_stamp")).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In the finally block, so the time, count and user row are refreshed even after a
            // failed download or parse.
            updateUserinfo(DB_NAME,c,sp,context);
        }
    }



    /**
     * Steps run in order. It downloads md + ".gz" into the external-storage sync folder, sends
     * message 15, unpacks the file, and parses the path without the ".gz" suffix. Only after
     * parsing returns does it set "isinit", which CTIActivity checks; then it sends message 8 and
     * deletes the archive.
     */
    private static void haveDown(String md,SharedPreferences sp,Handler handler,ClientContext context,Context c, String ls_stamp, String dbname,String size) throws Exception {
        String SDpath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/sync/";
        String url = context.getSystemProperty("URL") + "/system/mpinf_down.xt?"+md+".gz";
        String filename = md+".gz";
        // A failed download or unpack stops the sync before parsing.
        downloadFile(SDpath, url, filename, handler,context, size);
        handler.sendEmptyMessage(15);
        fileUncompressFile(SDpath+filename);
        Log.d("ParseFileUtil","parseFile +++++++ ");
        parseFile(SDpath+md, c, handler,ls_stamp,dbname);
        sp.edit().putBoolean("isinit",true).commit();
        handler.sendEmptyMessage(8);
        FileUtil.deleteFile(SDpath + md + ".gz");
    }

    private static void downloadFile(String SDpath, String url, String filename, Handler handler, ClientContext context, String size) {
        try {
            RemoAPI remoAPI = new RemoAPI(context);
            remoAPI.downFile(url, SDpath, filename,handler,size);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown as unchecked so the failure propagates through haveDown to parseAndDown's
            // catch block.
            throw new RuntimeException(e);
        }

    }

    private static void fileUncompressFile(String filePath) {
        try {
            GZIP.doUncompressFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            // Same rethrow as in downloadFile, so an unpack failure also stops haveDown before
            // parsing.
            throw new RuntimeException(e);
        }

    }

    private static void parseFile(String filePath, Context c, Handler handler,String ls_stamp, String dbname) {
        ParseFileUtil.parseFile(filePath,c,handler,ls_stamp,dbname);
    }

    /**
     * Writes the current time and the fresh contact count into preferences as "time" and "size",
     * then builds a User for the owner stored under "part".
     */
    private static void updateUserinfo(String dbname, Context c,SharedPreferences sp,ClientContext context) {
        User user = new User();
        sp.edit().putString("time", TimeStamp2Date(new Date().getTime())).commit();
        user.time = TimeStamp2Date(new Date().getTime());
        // The new stamp is stored only after a successful sync, and it is "" when the response lacks it.
        user.lsstamp = sp.getString("lsstamp", "");
        sp.edit().putString("size",getContactNum(c,dbname)+"").commit();
        user.size = ""+(getContactNum(c, dbname)+0);
        user.owner = sp.getString("part", null);
        updateUser(user,c,dbname);
    }
    private static void updateUser(User user, Context c, String db_name) {
        Log.d(TAG, "updateUser## user: "+user.owner);
        LDTDatabaseHelper dbHelper = LDTDatabaseHelper.getInstance(c);
        // Update or insert, keyed by the owner value taken from "part".
        if(dbHelper.isUserExist(user.owner)) {
            dbHelper.userUpdate(user);
        } else {
            dbHelper.userInstert(user);
        }
    }
    /**
     * "cti" holds comma-separated ids. For example, "12,15" deletes contacts "12" and "15", and an
     * empty string deletes nothing. A missing "del_ids" or "cti" key throws back to parseAndDown.
     */
    private static void parseDel(ClientContext context,String dbname,Context c) throws JSONException {
        JSONObject del_ids;
        del_ids = new JSONObject(context.getDownJson("del_ids"));
        String cti = del_ids.getString("cti");
        if(cti.length()>0){
            String[] ids = cti.split(",");
            for(int i=0;i<ids.length;i++){
                Log.d(TAG, "cti_id : "+ids[i]);
                LDTDatabaseHelper.getInstance(c).deleteContactByID(ids[i]);
            }
        }
    }
    /**
     * Counts contacts for the "part" value read from the "UserInfo" preferences.
     */
    public static int getContactNum(Context c,String dbname) {
        SharedPreferences sp = c.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        return LDTDatabaseHelper.getInstance(c).getContactCount(sp.getString("part",null));
    }
    public static String TimeStamp2Date(long timestamp){
        // A new formatter is made on each call. It uses the default time zone and a 24-hour clock,
        // giving a 19-character string such as the shape "yyyy-MM-dd HH:mm:ss".
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
        return date;
    }
}
