package com.pelsazo.zzb.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.telephony.SmsMessage;

import java.util.Iterator;
import java.util.List;

public class SmsLoginReceiver extends BroadcastReceiver {
    private static final String ACTION="android.provider.Telephony.SMS_RECEIVED";
    private static MessageListener mMessageListener;
    public void onReceive(Context context, Intent intent){
       if(intent!=null && intent.getAction() != null && ACTION.compareToIgnoreCase(intent.getAction())==0){
            Object[] pduArray=(Object[])intent.getExtras().get("pdus");
            SmsMessage[] messages=new SmsMessage[pduArray.length];
            for (int i=0;i<pduArray.length;i++){
                messages[i]=SmsMessage.createFromPdu((byte[])pduArray[i]);
            }
            StringBuilder sb = new StringBuilder();
            for(SmsMessage cur:messages){
                sb.append(cur.getDisplayMessageBody());
            }
            if(sb.toString().indexOf("BelneTia") != -1){
                getSms(context,sb.toString().replace("【BelneTia】",""));
            }
        }
    }

    /**
     * 对短信内容进行处理
     *
     * @param message 短信内容
     */
    @NonNull
    private void getSms(Context context, String message) {
        String user="";
        String com="";
        String pass="";
        String[] mes = message.split(" ");
        for(int i = 0;i < mes.length;i++){
            String mes_i = mes[i];
            if(mes_i.indexOf("用户") != -1) {
                user = mes_i.replace("用户:","");
            }
            if(mes_i.indexOf("公司") != -1) {
                com = mes_i.replace("公司:","");
            }
            if(mes_i.indexOf("密码") != -1) {
                pass = mes_i.replace("密码:","");
            }
        }
        if( user.length() > 0 && com.length() > 0 && pass.length() > 0) {
            mMessageListener.onReceived(user,com,pass);
            abortBroadcast();//终止广播
            try{
                ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);//获取正在运行的activity列表
                Iterator<ActivityManager.RunningTaskInfo> iterator = taskList.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningTaskInfo rti = iterator.next();
                    if (rti.topActivity.getPackageName().equals(context.getPackageName())) {//找到指定的包名
                        mAm.moveTaskToFront(rti.id, 0);//将指定activity推送到最前端
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 设置短信处理完成监听
     *
     * @param messageListener 监听器
     */
    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String name,String company,String pwd);
    }
}
