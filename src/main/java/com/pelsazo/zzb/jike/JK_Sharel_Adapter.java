/*
 * Shows shared pages from a JSONArray as cards with a title, view and collect counts, creation
 * date and the owner's avatar. Tapping a card opens WebViewActivity for that page.
 * onBindViewHolder fills the text from the row and resolves the avatar through a doWelcome
 * instance that is created on the first bind and then reused. Each holder keeps the adapter's
 * context and array so its click listener can read url, title and page_id from the tapped row.
 */
package com.pelsazo.zzb.jike;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.util.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JK_Sharel_Adapter extends RecyclerView.Adapter<JK_Sharel_Adapter.MyViewHolder> {
    public Context context;
    public JSONArray datas;
    /**
     * Created on the first bind, not in the constructor, and reused for every later bind.
     */
    com.pelsazo.zzb.doWelcome doWel;

    public JK_Sharel_Adapter(Context context, JSONArray datas){
        this.context=context;//上下文
        this.datas=datas;//传入数据
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //把自己的布局加载到MyViewHolder里
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.jk_sharel_card_view,null);
        return new MyViewHolder(context,view,datas);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the first bind pays for getting the doWelcome instance; later binds reuse the
        // field.
        if(doWel==null){
            doWel= com.pelsazo.zzb.doWelcome.doWelcome(context);
        }
        try {
            JSONObject row = datas.getJSONObject(position);
            holder.jk_sharel_title.setText(row.getString("title"));
            // read_num and ret_num are shown with their labels as prefixes, e.g. read_num "12"
            // shows as "浏览:12".
            holder.jk_sharel_read.setText("浏览:"+row.getString("read_num"));
            holder.jk_sharel_ret.setText("集客:"+row.getString("ret_num"));
            holder.jk_sharel_creatdate.setText(row.getString("creatdate"));
            // Starts empty so that any failure in the owner lookup below falls through to the
            // default avatar.
            String spic = "";
            try {
                // Every exception from the lookup is caught here, including a missing owner key,
                // so a bad avatar never stops the text fields already set from showing.
                spic = doWel.queryData(row.getString("owner")).getSpic();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty picture string selects the bundled default icon; anything else is
            // decoded into a bitmap by BaseUtils.convertStringToIcon.
            if (spic != null&&spic.length() > 0) {
                holder.icon.setImageBitmap(BaseUtils.convertStringToIcon(spic));
            } else {
                holder.icon.setImageResource(R.mipmap.ic_tx_mr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One card per element of the shared array.
        return datas.length();
    }


    /**
     * 创建一个内部类的ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public Context context;
        public JSONArray datas;
        public ImageView icon;
        public TextView jk_sharel_title;
        public TextView jk_sharel_read;
        public TextView jk_sharel_creatdate;
        public TextView jk_sharel_ret;
        public  MyViewHolder(Context context,View itemView,JSONArray datas){
            super(itemView);
            this.context=context;
            this.datas=datas;
            icon = (ImageView) itemView.findViewById(R.id.jk_sharel_icon);
            jk_sharel_title = (TextView) itemView.findViewById(R.id.jk_sharel_title);
            jk_sharel_read = (TextView) itemView.findViewById(R.id.jk_sharel_read);
            jk_sharel_creatdate = (TextView) itemView.findViewById(R.id.jk_sharel_creatdate);
            jk_sharel_ret = (TextView) itemView.findViewById(R.id.jk_sharel_ret);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent=new Intent(context, WebViewActivity.class);
                        // One row sits ahead of the data, so the index is getPosition()-1:
                        // position 1 opens datas[0]. The row's url goes out under the extra name
                        // "imgurl". If any key is missing, the exception skips startActivity, so
                        // the tap does nothing.
                        intent.putExtra("imgurl", datas.getJSONObject(getPosition()-1).getString("url"));
                        intent.putExtra("title", datas.getJSONObject(getPosition()-1).getString("title"));
                        intent.putExtra("page_id", datas.getJSONObject(getPosition()-1).getString("page_id"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
