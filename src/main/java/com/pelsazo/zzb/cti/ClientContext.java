/*
 * Per-session holder for three sources: properties loaded once from the "client_config.properties"
 * asset, the "UserInfo" preferences, and three JSON objects (login, download and remote response)
 * that are set from server reply text and read back by key. The download and remote-response
 * setters replace unparseable text with {"ok":"4"}, so later reads of "ok" still find a value.
 * getDownJson returns "" when a value cannot be read, and the login and remote getters return null
 * when a key is missing.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.pelsazo.zzb.util.FileUtil;

import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientContext {
    public SharedPreferences sp;
    private Context context;
    public Properties configProerties;
    private JSONObject loginJson;
    private JSONObject downJson;
    private JSONObject remoResJson;

    public ClientContext(Context context){
        this.context = context;
        // If the asset cannot be opened or loaded, the exception is logged and an empty Properties
        // is kept, so getSystemProperty then returns null.
        this.configProerties=getConfigProperties();
        this.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }
    //读取配置
    private Properties getConfigProperties() {
        Properties pro = new Properties();
        AssetManager assets = context.getAssets();
        InputStream is = null;
        try{
            is = assets.open("client_config.properties");
            pro.load(is);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Runs in finally, so the stream is passed for closing whether or not loading
            // succeeded.
            FileUtil.closeQuietly(is);
        }
        return pro;
    }

    public Properties getSP(){
        return this.configProerties;
    }
    //读取配置参数
    public String getSystemProperty(String name){
        return this.configProerties.getProperty(name);
    }

    public boolean getBooleanProperty(String name){
        String tempString = this.configProerties.getProperty(name);
        // Only the exact text "true" gives true; "TRUE" or "yes" gives false.
        return tempString.equals("true")?true:false;
    }
    public int getIntProperty(String name){
        // Integer.parseInt throws NumberFormatException for non-numeric text.
        return Integer.parseInt(getSystemProperty(name));
    }
    public double getDoubleProperty(String name){
        return Double.parseDouble(getSystemProperty(name));
    }
    /****以下读取UserInfo****/
    public boolean getBooleanSp(String name,boolean is){
        return sp.getBoolean(name,is);
    }
    public String getSringSp(String name,String defaultvalue){
        return sp.getString(name, defaultvalue);
    }

    //set login return json
    public void setLoginJson(String result){
        try {
            // Unlike the other two setters, bad login text leaves loginJson at its previous value
            // instead of a fallback object.
            this.loginJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoginJson(String name){
        String s = null;
        try {
            s = this.loginJson.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /*******************以上读取登录返回JSOn*******************/
    //set the down json

    public void setDownJson(String result){
        try {
            // Replaces the whole stored response on each call; values from an earlier response are
            // not kept.
            this.downJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                this.downJson = new JSONObject("{\"ok\":\"4\"}");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    public String getdownJson(){
        // Serializes the whole download object, including the fallback {"ok":"4"} after a parse
        // failure.
        return this.downJson.toString();
    }
    public String getDownJson(String name){
        String s = "";
        try {
            // Any exception is caught here, including a missing key or an object that was never
            // set, and the result stays "".
            s = this.downJson.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    /*******************以上读取下载返回JSOn*******************/
    public void setRemoResJson(String result){
        try {
            this.remoResJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                this.remoResJson = new JSONObject("{\"ok\":\"4\"}");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    public String getRemoResJson(String name){
        String s;
        s=null;
        try {
            // A missing key leaves s null, so callers must check for null.
            s = this.remoResJson.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
}
