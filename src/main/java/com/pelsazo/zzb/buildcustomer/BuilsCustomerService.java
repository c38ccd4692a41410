package com.pelsazo.zzb.buildcustomer;

import android.util.Log;

import com.pelsazo.zzb.remoapi.RemoAPI;

public class BuilsCustomerService {

    public static String sync_d_rs1(String Url,Object[] parmobj) {

        String cmd="sync_d_rs1";
        String sid=(String)parmobj[1];
        String ssn=(String)parmobj[2];
        String ccn=(String)parmobj[3];
        String ls_stamp=(String)parmobj[4];

        RemoAPI remoapi=new RemoAPI();
        return remoapi.buildCustomer_sync_d_rs1(Url, cmd, sid, ssn, ccn, ls_stamp);
    }
    public static String sync_d_cu_type(String Url,Object[] parmobj) {
        String cmd="sync_d_cu_type";
        String sid=(String)parmobj[1];
        String ssn=(String)parmobj[2];
        String ccn=(String)parmobj[3];
        String ls_stamp=(String)parmobj[4];

        RemoAPI remoapi=new RemoAPI();
        return remoapi.buildCustomer_sync_d_cu_type(Url, cmd, sid, ssn, ccn, ls_stamp);
    }

    public static String sync_u_qcu(String Url,Object[] parmobj) {
        String result = "";
        String cmd="sync_u_qcu";
        Log.i("##debug", parmobj.toString());
        try {
            String sid=(String)parmobj[1];
            String ssn=(String)parmobj[2];
            String ccn=(String)parmobj[3];
            String ls_stamp=(String)parmobj[4];
            String picP=(String) parmobj[5];

            RemoAPI remoapi = new RemoAPI();

            // 有图片路径时连同图片一起上传
            if( picP.length() > 0 ) {
                result = remoapi.buildCustomer_sync_u_qcu(Url, cmd, sid, ssn, ccn, ls_stamp, picP);
            } else {
                result = remoapi.buildCustomer_sync_u_qcu(Url, cmd, sid, ssn, ccn, ls_stamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getFile(String url,String savepath){
        RemoAPI remoAPI =new RemoAPI();
        boolean isok= remoAPI.getFile(url,savepath);
        return isok;
    }
}
