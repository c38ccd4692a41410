/*
 * Binds a list of DataBean cards into RecyclerView rows and routes taps on them to other screens.
 * onBindViewHolder picks one of three layouts by getTy(). Type 1 fills xm and lx and shows the tel
 * and user icons on a white card. Types 2 and 3 show an amount through showAmount with a currency
 * sign, in blue and red respectively, over their own backgrounds. The adapter and every holder
 * share one datas list: a row tap opens WebViewActivity for that item's url, and an icon tap opens
 * DynamicUserActivity for the row's owner.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {

    public Context context;
    /**
     * This list is shared with every holder, whose click handler indexes into it, so the list must
     * stay in step with the adapter's rows.
     */
    public ArrayList<DataBean> datas;

    public InfoAdapter(Context context, ArrayList<DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Shows an amount split at its first "." into je and je_xs, e.g. "1200.50" as "1200" and
     * ".50"; an amount with no "." shows whole in je, and je_xs is empty.
     */
    public static void showAmount(TextView je, TextView je_xs, String amount) {
        // amount must not be null. Only the first "." splits the value, so "1.2.3" shows "1" and
        // ".2.3".
        int dot = amount.indexOf(".");
        if (dot < 0) {
            // With no dot the split falls at the end, so "800" shows "800", and substring(length)
            // gives an empty decimal part.
            dot = amount.length();
        }
        je.setText(amount.substring(0, dot));
        je_xs.setText(amount.substring(dot));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_view, null);
        // The holder gets the adapter's context and list so that its click handlers can start
        // activities and look up the tapped item.
        return new MyViewHolder(context, view, datas);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // The owner's icon string comes from dw.queryData(own). BaseUtils.convertStringToIcon
        // turns a non-empty string into a bitmap; otherwise the default ic_tx_mr image shows. own
        // is also stored as the icon's tag for the icon click.
        doWelcome dw = doWelcome.doWelcome(context);
        DataBean dataBean = datas.get(i);
        String own = dataBean.getOwn();
        String icon = dw.queryData(own).getSpic();
        String bz = dataBean.getBz();
        // A ty other than 1, 2 or 3 updates nothing, so the row keeps whatever an earlier binding
        // left in it.
        switch (dataBean.getTy()) {
            case 1:
                if (icon != null && icon.length() > 0) {
                    myViewHolder.icon.setImageBitmap(BaseUtils.convertStringToIcon(icon));
                } else {
                    myViewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                myViewHolder.icon.setTag(own);
                myViewHolder.bt.setText(dataBean.getBt());
                myViewHolder.xm.setText(dataBean.getXm());
                myViewHolder.lx.setText(dataBean.getLx());
                // 12 * 1000 * 60 * 60 is 43,200,000 ms (twelve hours) and fits in an int. For
                // example, a tm 50,000,000 ms in the past is older than that, so it shows as an
                // absolute "yy/MM/dd HH:mm" date. Newer times go through TimeStamp2Date. tm must
                // parse as a long, or parseLong throws NumberFormatException.
                if (System.currentTimeMillis() - Long.parseLong(dataBean.getTm()) > 12 * 1000 * 60 * 60) {
                    myViewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(dataBean.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    myViewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                }
                // Because holders are reused, this clears the text that types 2 and 3 set and
                // restores the white background and the two icons they blank.
                myViewHolder.nr.setText("");
                myViewHolder.bz.setText("");
                myViewHolder.je.setText("");
                myViewHolder.je_xs.setText("");
                myViewHolder.bc.setBackgroundResource(R.color.white);
                myViewHolder.ic_tel.setImageResource(R.mipmap.ic_tel);
                myViewHolder.ic_user.setImageResource(R.mipmap.ic_user);
                break;
            case 2:
//订单
                if (icon != null && icon.length() > 0) {
                    myViewHolder.icon.setImageBitmap(BaseUtils.convertStringToIcon(icon));
                } else {
                    myViewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                myViewHolder.icon.setTag(own);
                myViewHolder.bc.setBackgroundResource(R.color.dingdan);
                myViewHolder.bt.setText(dataBean.getBt());
                String je_dd = dataBean.getJe();
                // A missing or blank bz falls back to "¥" as the sign before the amount.
                if(bz != null && bz.length() > 0){
                    myViewHolder.bz.setText(bz);
                }else{
                    myViewHolder.bz.setText("¥");
                }

                myViewHolder.bz.setTextColor(Color.parseColor("#2eb3e8"));
                // The amount is split at its first "." into integer and decimal parts, for example
                // "1200.50" shows "1200" and ".50". An amount with no "." shows whole, with an empty
                // decimal part.
                showAmount(myViewHolder.je, myViewHolder.je_xs, je_dd);
                myViewHolder.je.setTextColor(Color.parseColor("#2eb3e8"));
                myViewHolder.je_xs.setTextColor(Color.parseColor("#2eb3e8"));
                // This follows the same twelve-hour rule as type 1: older rows get an absolute
                // date and newer ones get TimeStamp2Date.
                if (System.currentTimeMillis() - Long.parseLong(dataBean.getTm()) > 12 * 1000 * 60 * 60) {
                    myViewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(dataBean.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    myViewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                }
                myViewHolder.nr.setText(dataBean.getNr());
                // setMaxEms(10) caps nr at a width of ten ems.
                myViewHolder.nr.setMaxEms(10);
                // Blanks the type-1 fields and paints both icons with the white colour resource,
                // so nothing from a reused type-1 row stays visible.
                myViewHolder.xm.setText("");
                myViewHolder.lx.setText("");
                myViewHolder.ic_tel.setImageResource(R.color.white);
                myViewHolder.ic_user.setImageResource(R.color.white);
                break;
            case 3:
//回款
                if (icon != null && icon.length() > 0) {
                    myViewHolder.icon.setImageBitmap(BaseUtils.convertStringToIcon(icon));
                } else {
                    myViewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                myViewHolder.icon.setTag(own);
                // Built like type 2, but with the huikuan background and #ee3f46 instead of
                // #2eb3e8 for the sign and amount.
                myViewHolder.bc.setBackgroundResource(R.color.huikuan);
                myViewHolder.bt.setText(dataBean.getBt());
                String je_hk = dataBean.getJe();
                if(bz != null && bz.length() > 0){
                    myViewHolder.bz.setText(bz);
                }else{
                    myViewHolder.bz.setText("¥");
                }

                myViewHolder.bz.setTextColor(Color.parseColor("#ee3f46"));
                showAmount(myViewHolder.je, myViewHolder.je_xs, je_hk);
                myViewHolder.je.setTextColor(Color.parseColor("#ee3f46"));
                myViewHolder.je_xs.setTextColor(Color.parseColor("#ee3f46"));
                if (System.currentTimeMillis() - Long.parseLong(dataBean.getTm()) > 12 * 1000 * 60 * 60) {
                    myViewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(dataBean.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    myViewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
                }
                myViewHolder.nr.setText(dataBean.getNr());
                myViewHolder.nr.setMaxEms(10);
                myViewHolder.xm.setText("");
                myViewHolder.lx.setText("");
                myViewHolder.ic_tel.setImageResource(R.color.white);
                myViewHolder.ic_user.setImageResource(R.color.white);
        }

    }

    @Override
    public int getItemCount() {
        // InfoActivity creates this adapter only for a non-empty list, so there is at least one
        // row.
        return datas.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public ArrayList<DataBean> datas;
        public TextView bt;
        public TextView je;
        public TextView je_xs;
        public TextView tm;
        public TextView nr;
        public TextView bz;
        public TextView xm;
        public TextView lx;
        public ImageView icon;
        public ImageView ic_user;
        public ImageView ic_tel;
        public View bc;

        public MyViewHolder(Context context, View itemView, ArrayList<DataBean> datas) {

            super(itemView);
            this.context = context;
            this.datas = datas;
            bc = itemView.findViewById(R.id.bc);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            // A tap on the icon goes to this holder's onClick rather than to the row listener
            // below.
            icon.setOnClickListener(this);
            ic_user = (ImageView) itemView.findViewById(R.id.ic_user);
            ic_tel = (ImageView) itemView.findViewById(R.id.ic_tel);
            bt = (TextView) itemView.findViewById(R.id.bt);
            nr = (TextView) itemView.findViewById(R.id.nr);
            tm = (TextView) itemView.findViewById(R.id.tm);
            bz = (TextView) itemView.findViewById(R.id.bz);
            je = (TextView) itemView.findViewById(R.id.je);
            je_xs = (TextView) itemView.findViewById(R.id.je_xs);
            xm = (TextView) itemView.findViewById(R.id.xm);
            lx = (TextView) itemView.findViewById(R.id.lx);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getPosition() runs one ahead of the index into datas, hence the -1. The item
                    // read is the one held in the shared list at the time of the tap.
                    DataBean dataBean = datas.get(getPosition() - 1);
                    Log.i("##debug", dataBean.getUrl());
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The page address is the local "URL" property, then "/mx/run/#!", then the
                    // item's own url, passed under the "imgurl" extra.
                    intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!" + dataBean.getUrl());
                    context.startActivity(intent);

                }
            });
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.icon:
                    Intent intent = new Intent(context,DynamicUserActivity.class);
                    // The tag holds the own value stored at bind time, so the tap carries the
                    // owner of the row currently shown. FLAG_ACTIVITY_NEW_TASK lets startActivity
                    // succeed even when context is not an Activity.
                    intent.putExtra("part",icon.getTag().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }

        }


    }
}
