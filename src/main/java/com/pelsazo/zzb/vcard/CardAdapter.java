/*
 * Lists recognised cards (CardModel) with name, company and a status text. Each row has two
 * buttons that copy the row into a CardData and post it to the server as a "cust" or "gr_cust"
 * record. Row text moves from "正在上传" to a success or failure string. The upload runs on a new
 * thread that reads session values from the "UserInfo" preferences and the server address from
 * local properties, then posts a toast and a row refresh to the main looper. Taps on a row go to
 * MyItemClickListener with the position kept in the view's tag.
 */
package com.pelsazo.zzb.vcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.JsonHelper;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.myViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<CardModel> mDatas;
    private MyItemClickListener mListener;
    private LayoutInflater mInflater;

    /**
     * The field holds the caller's list, so this appends to that list. The inserted range starts
     * at the old size: 10 rows plus 3 new gives size 13, notified from index 10 with count 3.
     */
    public void addAll(List<CardModel> mDatas) {
        this.mDatas.addAll(mDatas);
        notifyItemRangeInserted(this.mDatas.size() - mDatas.size(), mDatas.size());
    }

    /**
     * Replaces the list reference, so a full rebind is needed, not a range notification.
     */
    public void setdatas(List<CardModel> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public CardAdapter(Context mContext, List<CardModel> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        myViewHolder r;
        v = mInflater.inflate(R.layout.businesscard_list_item_layout, parent, false);
        r = new myViewHolder(v);
        //将创建的View注册点击事件
        v.setOnClickListener(this);
        return r;
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, final int position) {
        // 保存position，供点击事件通过getTag获取
        holder.itemView.setTag(position);
        holder.name.setText(mDatas.get(position).name);
        holder.company.setText(mDatas.get(position).company);
        holder.addcompleteText.setText(mDatas.get(position).statustr);
        // Only the exact text "添加成功", as set on a server ok of "1", hides the buttons. The failure
        // text " 添加失败" has a leading space and shows them again.
        if("添加成功".equals(mDatas.get(position).statustr)){
            holder.addcompleteIcon.setVisibility(View.VISIBLE);
            holder.addComCus.setVisibility(View.GONE);
            holder.addCus.setVisibility(View.GONE);
        }else {
            holder.addcompleteIcon.setVisibility(View.GONE);
            holder.addComCus.setVisibility(View.VISIBLE);
            holder.addCus.setVisibility(View.VISIBLE);
        }

        // The position is the one captured at bind time; notifyItemChanged then rebinds the row
        // with the new status text. The carduuid is the current time in whole seconds as text.
        holder.addComCus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardModel model = mDatas.get(position);
                CardData cardModel = new CardData();
                long time = System.currentTimeMillis() / 1000;
                String str = String.valueOf(time);
                cardModel.carduuid = str;
                //记录卡片UUID
                cardModel.name = model.name;
                cardModel.duty = model.jobtitle;
                cardModel.mobile1 = model.tel_mobile;
                cardModel.mobile1 = "";
                cardModel.email = model.email;
                cardModel.tel1 = model.tel_main;
                cardModel.tel2 = model.tel_inter;
                cardModel.fax = model.fax;
                cardModel.cname = model.company;
                cardModel.address = model.address;
                cardModel.website = model.web;
                cardModel.logo = "";
                cardModel.fields = "100";
                cardModel.createtime = time;
                upload(mContext, cardModel, "cust",position);
                model.statustr = "正在上传";
                holder.addcompleteText.setText("正在上传");
                notifyItemChanged(position);
            }
        });
        // Same mapping as the company button, except that the type is "gr_cust" and the row's
        // image path is copied into logopath.
        holder.addCus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardModel model = mDatas.get(position);
                CardData cardModel = new CardData();
                long time = System.currentTimeMillis() / 1000;
                String str = String.valueOf(time);
                cardModel.carduuid = str;
                //记录卡片UUID
                cardModel.name = model.name;
                cardModel.duty = model.jobtitle;
                cardModel.mobile1 = model.tel_mobile;
                cardModel.mobile1 = "";
                cardModel.email = model.email;
                cardModel.tel1 = model.tel_main;
                cardModel.tel2 = model.tel_inter;
                cardModel.fax = model.fax;
                cardModel.cname = model.company;
                cardModel.address = model.address;
                cardModel.website = model.web;
                cardModel.logo = "";
                cardModel.fields = "100";
                cardModel.createtime = time;
               cardModel.logopath = model.imagePath;
                upload(mContext, cardModel, "gr_cust",position);
                model.statustr = "正在上传";
                holder.addcompleteText.setText("正在上传");
                notifyItemChanged(position);
            }
        });

    }
    /**
     * Runs on a new thread, because the network call must not run on the main thread. An empty
     * response ends it silently, with no toast and with the row left on "正在上传".
     */
    private void upload(final Context mContext, final CardData model, final String custType, final int position) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // Missing session values become empty strings and are still sent.
                String sid = sp.getString("sid", "");
                String ccn = sp.getString("ccn", "");
                String ssn = sp.getString("ssn", "");

                //获取服务器信息
                String serviceUrl = BaseUtils.getLocalProperty("URL", mContext.getApplicationContext())
                        + BaseUtils.getLocalProperty("vcfapi", mContext.getApplicationContext());
                String cmdName = BaseUtils.getLocalProperty("vcfcmd", mContext.getApplicationContext());

                // Form-encoded body: only vcardinfo, the CardData as JSON, is URL-encoded.
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append("sid=" + sid);
                strBuffer.append("&ssn=" + ssn);
                strBuffer.append("&ccn=" + ccn);
                strBuffer.append("&cmd=" + cmdName);
                strBuffer.append("&type=" + custType);
                strBuffer.append("&vcardinfo=" + URLEncoder.encode(JsonHelper.convertObjToJson(model)));
                strBuffer.append("&datatype=" + "newjson");
                Log.i("##debug", "##" + JsonHelper.convertObjToJson(model));

                String result = null;
                try {
                    result = HttpUtil.httpPost(serviceUrl, strBuffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    mDatas.get(position).statustr = " 添加失败";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "添加失败",
                                    Toast.LENGTH_SHORT).show();
                            notifyItemChanged(position);
                        }
                    });
                    return;
                }
                Log.i("##debug", ">>>>>result>>>>> " + result);
                if (result == null || result.length() == 0)
                    return;

                String ok = "";
                try {

                    // An ok of "1" marks success and "0" shows errmsg and marks failure. Any other
                    // ok with errmsg "登录失败" triggers auto-login and shows "重新登录" with the row
                    // unchanged. A missing key throws JSONException, caught below, so no toast
                    // appears.
                    JSONObject jsonObj = new JSONObject(result);
                    ok = jsonObj.getString("ok");
                    Log.d("umengsocial", ">>> ok >>"+ok);
                    String ss="";
                    if ("1".equals(ok)) {

                        Log.d("umengsocial", "saved >>> " + model.name);
                        ss=" 添加成功";
                        mDatas.get(position).statustr="添加成功";

                    } else if ("0".equals(ok)) {
                        ss=jsonObj.getString("errmsg");
                        mDatas.get(position).statustr=" 添加失败";
                    } else if ("登录失败".equals(jsonObj.getString("errmsg"))) {
                        doLogin.doLogin(mContext.getApplicationContext()).AutoLogin();
                        ss="重新登录";
                    }
                    //在主线程中刷新UI
                    final String finalSs = ss;
                    // The toast and notifyItemChanged must run on the main thread; the JSON
                    // handling above stays on the worker thread.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {


                            Toast.makeText(mContext, finalSs,
                                    Toast.LENGTH_SHORT).show();

                            notifyItemChanged(position);


                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    @Override
    public int getItemCount() {
        // Reads the current list, so it reflects setdatas and addAll at once.
        return mDatas.size();
    }

    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取position

        if (mListener != null) {
            // The tag is the Integer stored in onBindViewHolder, so it is the position as of the
            // last bind.
            mListener.onItemClick(v, (int) v.getTag());
        }
    }

    //define interface
    public static interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    /**
     * Without a listener, row taps are ignored.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mListener = listener;
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class myViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views looked up once per created row and reused on every rebind.
         */
        TextView name,company,progressFlag, addcompleteText;
        ImageView addcompleteIcon;
        Button addComCus, addCus;

        public myViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.card_name);
            company = (TextView) v.findViewById(R.id.card_company);
            addComCus = (Button) v.findViewById(R.id.company_custmer);
            addCus = (Button) v.findViewById(R.id.personal_customer);
            progressFlag = (TextView) v.findViewById(R.id.progress_flag);
            addcompleteIcon=(ImageView)v.findViewById(R.id.addcomplete_icon);
            addcompleteText=(TextView)v.findViewById(R.id.addcomplete_text);
        }
    }
}
