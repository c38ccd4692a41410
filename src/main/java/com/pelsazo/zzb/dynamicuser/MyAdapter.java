/*
 * Binds activity-feed entries (DataBean) to rows of a single layout and opens an entry when its
 * row is tapped. Each bean's ty value, 0–8, chooses the row's look. Every branch sets the type
 * icon, title and time, fills only the fields that type uses and clears the rest, because holders
 * are reused for rows of other types. Order (2) and payment (3) rows split the amount at its
 * decimal point and colour it. The list is shared with the owning activity, which appends pages to
 * it and calls notifyDataSetChanged; holders keep the same reference to look up tapped entries.
 */
package com.pelsazo.zzb.dynamicuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.firstpage.InfoAdapter;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

//adapter
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * The activity passes itself in here, and holders use it to start the detail screens.
     */
    public Context context;
    public ArrayList<DataBean> datas = null;
    public MyAdapter(Context context,ArrayList<DataBean> listData) {
        this.context = context;
        this.datas = listData;
    }
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_user_item,viewGroup, false);
        // Each holder receives this adapter's list reference, and taps are resolved against that
        // same list.
        ViewHolder vh = new ViewHolder(context,view,datas);
        return vh;
    }
    @Override
    public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, int position) {
        // getDay() must not be null, and getTm() must be a numeric string, because Long.parseLong
        // throws NumberFormatException on anything else.
        final DataBean bean = datas.get(position);
        String date = bean.getDay();
        String bz = bean.getBz();
        // recycled holders may have the date row hidden from an earlier item
        viewHolder.linearLayout.setVisibility(View.VISIBLE);
        // A ty outside 0–8 matches no case. The recycled holder then keeps the texts and icons of
        // the item it showed before; only the date row is made visible again.
        switch (bean.getTy()){
            case 0:
                // A non-empty date is split at its first '/', and the day part keeps the slash:
                // "03/15" gives month "03" and day "/15". The date must contain '/' here, because
                // indexOf would return -1 and substring would throw. An empty date hides the whole
                // date row.
                if (date.length() > 0){
                    viewHolder.month.setText(date.substring(0,date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"),date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_xd);
                viewHolder.bt.setText(bean.getBt());
                viewHolder.nr.setText(bean.getNr());
                // Set on each bind because the holder may last have shown a row whose nr setting
                // differs.
                viewHolder.nr.setSingleLine(true);
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                // Setting a colour resource blanks the user and phone icons, which only
                // new-customer rows display.
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 1://新增客户
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_xzkh);
                viewHolder.bt.setText(bean.getBt());
                // New-customer rows fill the xm and lx fields and show the user and phone icons
                // instead of nr text.
                viewHolder.xm.setText(bean.getXm());
                viewHolder.lx.setText(bean.getLx());
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.nr.setText("");
                viewHolder.nr.setSingleLine(true);
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.ic_user.setImageResource(R.mipmap.ic_user);
                viewHolder.ic_tel.setImageResource(R.mipmap.ic_tel);
                break;
            case 2://订单
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_dd01);
                viewHolder.bt.setText(bean.getBt());
                // The amount is split at its first '.'. For example, "1280.50" shows "1280" in je
                // and ".50" in je_xs, with the decimal point kept on the fraction; an amount with
                // no '.' shows whole in je.
                String je_dd = bean.getJe();
                // bz is the prefix shown before the amount; a null or empty value falls back to
                // "¥".
                if (bz != null && bz.length() > 0) {
                    viewHolder.bz.setText(bz);
                }else {
                    viewHolder.bz.setText("¥");
                }
                // Order amounts are drawn in #2eb3e8. Other types do not reset this colour, but
                // they empty all three amount fields, so a leftover colour is never visible.
                viewHolder.bz.setTextColor(Color.parseColor("#2eb3e8"));
                InfoAdapter.showAmount(viewHolder.je, viewHolder.je_xs, je_dd);
                viewHolder.je.setTextColor(Color.parseColor("#2eb3e8"));
                viewHolder.je_xs.setTextColor(Color.parseColor("#2eb3e8"));
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.nr.setText("");
                viewHolder.nr.setSingleLine(true);
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 3://回款
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_hk01);
                viewHolder.bt.setText(bean.getBt());
                String je_hk = bean.getJe();
                if (bz != null && bz.length() > 0) {
                    viewHolder.bz.setText(bz);
                }else {
                    viewHolder.bz.setText("¥");
                }
                // Payment rows use #ee3f46 for the same three fields, with the same split rules as
                // orders.
                viewHolder.bz.setTextColor(Color.parseColor("#ee3f46"));
                InfoAdapter.showAmount(viewHolder.je, viewHolder.je_xs, je_hk);
                viewHolder.je.setTextColor(Color.parseColor("#ee3f46"));
                viewHolder.je_xs.setTextColor(Color.parseColor("#ee3f46"));
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.nr.setText("");
                viewHolder.nr.setSingleLine(true);
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 4://计划
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_jh);
                viewHolder.bt.setText(bean.getBt());
                viewHolder.nr.setText(bean.getNr());
                viewHolder.nr.setSingleLine(true);
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 5://日报
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_rb01);
                viewHolder.bt.setText(bean.getBt());
                viewHolder.nr.setText(bean.getNr());
                viewHolder.nr.setSingleLine(false);
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.bz.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 6:
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                // Type 6 is laid out like the plan, task and approval rows: icon, title, one-line
                // content and time, with the amount and contact fields cleared.
                viewHolder.icon.setImageResource(R.mipmap.ic_tz01);
                viewHolder.bt.setText(bean.getBt());
                viewHolder.nr.setText(bean.getNr());
                viewHolder.nr.setSingleLine(true);
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 7://任务
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_rw01);
                viewHolder.bt.setText(bean.getBt());
                viewHolder.nr.setText(bean.getNr());
                viewHolder.nr.setSingleLine(true);
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
            case 8://审批
                if (date.length() > 0) {
                    viewHolder.month.setText(date.substring(0, date.indexOf("/")));
                    viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
                }else {
                    viewHolder.linearLayout.setVisibility(View.GONE);
                }
                viewHolder.icon.setImageResource(R.mipmap.ic_sp01);
                viewHolder.bt.setText(bean.getBt());
                viewHolder.nr.setText(bean.getNr());
                viewHolder.nr.setSingleLine(true);
                viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(bean.getTm())));
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_user.setImageResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so rows the activity appends show up once it calls
        // notifyDataSetChanged.
        return datas.size();
    }
    /**
     * Holds the row's views, found once when the holder is created, plus the context and list
     * needed to act on a tap.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView month;
        public TextView day;
        public ImageView icon;
        public ImageView ic_user;
        public ImageView ic_tel;
        public TextView bt;
        public TextView nr;
        public TextView tm;
        public TextView bz;
        public TextView je;
        public TextView je_xs;
        public TextView xm;
        public TextView lx;
        public Context context;
        public ArrayList<DataBean> datas;
        /**
         * Wraps the month and day area, which onBindViewHolder hides when an entry has no date.
         */
        public LinearLayout linearLayout;

        public ViewHolder(Context context, View v,ArrayList<DataBean> data) {
            super(v);
            this.context = context;
            this.datas = data;

            icon = (ImageView)v.findViewById(R.id.icon);
            ic_user = (ImageView)v.findViewById(R.id.ic_user);
            ic_tel = (ImageView)v.findViewById(R.id.ic_tel);
            month = (TextView)v.findViewById(R.id.month);
            day = (TextView)v.findViewById(R.id.day);
            bt = (TextView)v.findViewById(R.id.bt);
            nr = (TextView)v.findViewById(R.id.nr);
            tm = (TextView)v.findViewById(R.id.tm);
            bz = (TextView)v.findViewById(R.id.bz);
            je = (TextView)v.findViewById(R.id.je);
            je_xs = (TextView)v.findViewById(R.id.je_xs);
            xm = (TextView)v.findViewById(R.id.xm);
            lx = (TextView)v.findViewById(R.id.lx);
            linearLayout = (LinearLayout)v.findViewById(R.id.linearlayout);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's position is one higher than the data index, so subtracting 1
                    // maps the first data row back to datas.get(0).
                    int i = getPosition() - 1;
                    DataBean bean = datas.get(i);
                    // Entries with cale 4 open through gotoTask only while TeaminHttp reports it
                    // is enabled. Every other entry, including cale 4 when it is disabled, opens
                    // the web view.
                    if (TeaminHttp.getEnable() && bean.cale == 4) {
                        bean.gotoTask(context);
                    }else {

                        Log.i("##debug", bean.getUrl());
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The page address is the stored "URL" property + "/mx/run/#!" + the
                        // entry's url, passed under the "imgurl" extra; for example, base "B" and
                        // url "x" give "B/mx/run/#!x".
                        intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!" + bean.getUrl());
                        context.startActivity(intent);

                    }
                }
            });
        }
    }
}
