/*
 * Binds a list of DataBean records to card_view rows in a RecyclerView, one card per record. For
 * each row, onBindViewHolder looks up the owner's avatar string through doWelcome, then fills the
 * card by the record's type: contact (1), order (2) and payment (3) rows fill extra fields and
 * colours, while every other handled type shows only avatar, title, content and time. Holders are
 * recycled, so each branch also resets the views it does not use. Each holder shares the adapter's
 * list and context. Tapping a card opens a task or a web page for its record, and tapping the
 * avatar opens DynamicUserActivity for the owner id stored in the avatar's tag.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.view.DSAvatarImageView;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {


    /**
     * The same list object is handed to every holder, so the click handlers read the list as it is
     * when the tap happens, not as it was at bind time.
     */
    public ArrayList<DataBean> datas;             //创建动态数组datas
    /**
     * This context is the constructor argument, not the RecyclerView's own context. It is used for
     * the avatar lookup and for every activity the holders start.
     */
    public Context context;

    public MyAdapter(Context context, ArrayList<DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * The layout is inflated with a null parent, so the card's root gets no LayoutParams from its
     * XML layout_ attributes. Each holder receives the adapter's context and list rather than
     * anything taken from viewGroup.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view, null);
        MyViewHolder myViewHolder = new MyViewHolder(context, v, datas);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        // ty代表类型
        doWelcome table_xtong_user = doWelcome.doWelcome(context);
        DataBean data = datas.get(i);
        // If the doWelcome lookup throws, the exception is printed and j_url stays the empty
        // string. Each branch treats that the same as null and shows the default ic_tx_mr avatar.
        String j_url = "";
        try {
            j_url = table_xtong_user.queryData(data.getOwn()).getSpic();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bz value is read once here, but only the order and payment branches use it.
        String bz = data.getBz();
        // This runs on every bind, before the type is examined. A holder last used for an order or
        // payment row therefore loses the 10-em limit on nr before a plain or contact row is drawn
        // into it.
        viewHolder.nr.setMaxWidth(Integer.MAX_VALUE);
        // Each case sets every view on the card, either with record data or blanked, because a
        // recycled holder would otherwise keep text, colours or icons from the row it last showed.
        // A type outside 0 to 8 matches no case, and the holder keeps its previous content.
        switch (data.getTy()) {
            case 0://普通
                if (j_url != null && j_url.length() > 0) {
                    // The avatar string is turned into a Bitmap by BaseUtils.convertStringToIcon
                    // and set directly on the DSAvatarImageView.
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                // The owner id stored as the tag is what the avatar click later reads for
                // DynamicUserActivity. Every branch sets it, so a recycled holder opens the
                // current row's owner.
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                viewHolder.nr.setText(data.getNr());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    // This path is taken when the record is more than 12 hours old, that is, more
                    // than 1000*60*60*12 = 43,200,000 ms. For example, a record 13 hours old
                    // (46,800,000 ms) shows an absolute yy/MM/dd HH:mm date, while one 2 hours old
                    // goes through TimeStamp2Date. getTm must be a decimal epoch-millisecond
                    // string; otherwise Long.parseLong throws NumberFormatException, which is not
                    // caught in this method.
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                // Plain rows blank the currency, amount, name and phone fields and paint the
                // background and both small icons white. This hides anything a contact, order or
                // payment row left in the holder.
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            case 1://联系人
                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                // Contact rows show xm and lx next to the user and phone icons, and blank nr
                // instead of showing content.
                viewHolder.xm.setText(data.getXm());
                viewHolder.lx.setText(data.getLx());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.nr.setText("");
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                // Only contact rows set real images on the phone and user icons; every other
                // branch replaces them with plain white.
                viewHolder.ic_tel.setImageResource(R.mipmap.ic_tel);
                viewHolder.ic_user.setImageResource(R.mipmap.ic_user);
                break;
            case 2://订单
                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());
                // Order rows use the dingdan background and blue #2eb3e8 for the currency sign and
                // both amount parts. The payment branch below follows the same pattern with the
                // huikuan background and red #ee3f46.
                viewHolder.bc.setBackgroundResource(R.color.dingdan);
                viewHolder.bt.setText(data.getBt());
                String je_dd = data.getJe();
                // A null or empty bz falls back to "¥". For example, bz "USD" shows "USD", while
                // bz "" or null shows "¥".
                if (bz != null && bz.length() > 0) {
                    viewHolder.bz.setText(bz);
                } else {
                    viewHolder.bz.setText("¥");
                }
                viewHolder.bz.setTextColor(Color.parseColor("#2eb3e8"));
                // The amount string is split at the first "." into an integer part and a fraction
                // that keeps the dot, e.g. "1234.50" shows "1234" here and ".50" in je_xs. Without
                // a dot, the whole amount shows here and je_xs is empty.
                InfoAdapter.showAmount(viewHolder.je, viewHolder.je_xs, je_dd);
                viewHolder.je.setTextColor(Color.parseColor("#2eb3e8"));
                viewHolder.je_xs.setTextColor(Color.parseColor("#2eb3e8"));
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.nr.setText(data.getNr());
                // Only the order and payment branches set this width limit on nr; it is cleared
                // before the switch for every other row.
                viewHolder.nr.setMaxEms(10);
                // The name and phone fields and their icons are cleared, because an order row
                // shows only the title, amount, content and time.
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            case 3://回款
                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());
                // Payment rows are laid out like order rows and differ only in background and text
                // colour.
                viewHolder.bc.setBackgroundResource(R.color.huikuan);
                viewHolder.bt.setText(data.getBt());
                String je_hk = data.getJe();
                if (bz != null && bz.length() > 0) {
                    viewHolder.bz.setText(bz);
                } else {
                    viewHolder.bz.setText("¥");
                }
                viewHolder.bz.setTextColor(Color.parseColor("#ee3f46"));
                // This uses the same integer and fraction split as the order branch, here applied
                // to the payment amount.
                InfoAdapter.showAmount(viewHolder.je, viewHolder.je_xs, je_hk);
                viewHolder.je.setTextColor(Color.parseColor("#ee3f46"));
                viewHolder.je_xs.setTextColor(Color.parseColor("#ee3f46"));
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.nr.setText(data.getNr());
                // This applies the same 10-em limit on nr as order rows, so the content stays
                // clear of the amount on the card.
                viewHolder.nr.setMaxEms(10);
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            // Types 4 to 8 each fill and blank the card exactly like type 0; their branches differ
            // only in the order of the blanking calls.
            case 4:
                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                viewHolder.nr.setText(data.getNr());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            case 5:
                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                viewHolder.nr.setText(data.getNr());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            case 6:

                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                viewHolder.nr.setText(data.getNr());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            case 7:

                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                viewHolder.nr.setText(data.getNr());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
            case 8:

                if (j_url != null && j_url.length() > 0) {
                    Bitmap bitmap = BaseUtils.convertStringToIcon(j_url);
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ic_tx_mr);
                }
                viewHolder.icon.setTag(data.getOwn());

                viewHolder.bt.setText(data.getBt());
                viewHolder.nr.setText(data.getNr());
                //直接显示时间
                if (System.currentTimeMillis() - Long.parseLong(data.getTm()) > 1000 * 60 * 60 * 12) {
                    viewHolder.tm.setText(BaseUtils.getDate(Long.parseLong(data.getTm()), "yy/MM/dd HH:mm"));
                } else {
                    viewHolder.tm.setText(BaseUtils.TimeStamp2Date(Long.parseLong(data.getTm())));
                }
                viewHolder.bz.setText("");
                viewHolder.je.setText("");
                viewHolder.je_xs.setText("");
                viewHolder.xm.setText("");
                viewHolder.lx.setText("");
                viewHolder.bc.setBackgroundResource(R.color.white);
                viewHolder.ic_tel.setImageResource(R.color.white);
                viewHolder.ic_user.setImageResource(R.color.white);

                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the full list size, while the card click handler subtracts two from the
        // position before indexing the same list.
        return datas.size();
    }

    /**
     * Caches the card's child views once per inflated card and handles two tap targets. The holder
     * itself is the listener for the avatar only, and the whole card gets a separate anonymous
     * listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView bt;
        public TextView nr;
        public TextView tm;
        public DSAvatarImageView icon;
        public TextView xm;
        public ImageView ic_user;
        public TextView lx;
        public ImageView ic_tel;
        public TextView bz;
        public TextView je;
        public TextView je_xs;
        public View bc;
        public Context context;
        /**
         * This is the adapter's own list reference, not a copy, so records added or removed there
         * are what the card click indexes into.
         */
        public ArrayList<DataBean> datas;

        public MyViewHolder(Context context, View itemView, ArrayList<DataBean> datas) {
            super(itemView);
            this.context = context;
            this.datas = datas;
            bc = itemView.findViewById(R.id.bc);
            icon = (DSAvatarImageView) itemView.findViewById(R.id.icon);
            // Because the avatar has its own listener, a tap on it is handled by onClick below
            // instead of by the card listener.
            icon.setOnClickListener(this);
            ic_user = (ImageView) itemView.findViewById(R.id.ic_user);
            ic_tel= (ImageView) itemView.findViewById(R.id.ic_tel);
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
                    // The adapter position is reduced by two before indexing. Position 2 opens
                    // datas.get(0), and positions 0 and 1 would produce negative indexes, for
                    // which ArrayList throws IndexOutOfBoundsException.
                    DataBean data = datas.get(getPosition()-2);
                    Log.i("##debug", data.getUrl());
                    // Records whose cale field equals 4 open through DataBean.gotoTask, but only
                    // while TeaminHttp.getEnable() is true. Every other record, and every record
                    // while it is false, opens in WebViewActivity.
                    if (TeaminHttp.getEnable() && data.cale == 4) {
                        data.gotoTask(context);
                    }else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The page address joins the "URL" local property, the fixed "/mx/run/#!"
                        // segment and the record's url. For example, base B and url /x give
                        // B/mx/run/#!/x, which is passed under the imgurl extra.
                        intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!" + data.getUrl());
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Only the avatar is registered with this listener, so R.id.icon is the only id
            // handled; any other view id does nothing.
            switch (view.getId()) {
                case R.id.icon:
                    Intent intent = new Intent(context, DynamicUserActivity.class);
                    // The tag read here is the owner id set by whichever bind branch last filled
                    // this holder.
                    intent.putExtra("part", icon.getTag().toString());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the adapter's context
                    // is not an Activity, for example an application context.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
