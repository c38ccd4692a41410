package com.pelsazo.zzb.bean;

import android.content.Context;
import android.content.Intent;

import com.belnetia.teamin.actvity.TaskInfoActivityKt;

/**
 * One item of the home feed, the notifications and a colleague's activity (tables databean,
 * notification, dynamicuser). tm is epoch milliseconds as text; ty the kind of item; cale 4 marks
 * a team-chat task.
 */
public class DataBean {
    int id;
    int bc;  // 背景
    String own;  // 所属人
    String bt;  // 标题
    String nr;  // 内容
    String xm;  // 姓名
    String lx;  // 类型
    String tm;  // 时间
    String day;  // 日期
    String bz;  // 备注
    String je;  // 金额
    int jc;
    int ty;  // 类别
    String url;  // 链接
    public int cale;  // 4 任务

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBc() {
        return bc;
    }

    public void setBc(int bc) {
        this.bc = bc;
    }

    public String getOwn() {
        return own;
    }

    public void setOwn(String own) {
        this.own = own;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getLx() {
        return lx;
    }

    public void setLx(String lx) {
        this.lx = lx;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public int getJc() {
        return jc;
    }

    public void setJc(int jc) {
        this.jc = jc;
    }

    public int getTy() {
        return ty;
    }

    public void setTy(int ty) {
        this.ty = ty;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Opens the team-chat task this item stands for (cale 4): its id is the url's "id" value, e.g.
     * "/c=task&a=info&id=12" opens task "12".
     */
    public void gotoTask(Context context) {
        String tid = "";
        if (url != null) {
            for (String pair : url.split("[?&#]")) {
                if (pair.startsWith("id=")) {
                    tid = pair.substring(3);
                }
            }
        }
        Intent intent = TaskInfoActivityKt._TaskInfoActivity(context, tid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
