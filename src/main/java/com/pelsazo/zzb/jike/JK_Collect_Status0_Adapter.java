/*
 * Binds the same collected-entry cards as the main collect list: title, owner name, content,
 * creation date and a colored status label. Each tap opens JiKe_CollectDetailActivity with the
 * tapped row's id. Cards come from jk_collect_card_view, and every holder keeps the adapter's
 * context and JSONArray so that clicks can read rows directly. The only difference from the main
 * collect adapter is the offset used to turn a list position into an array index.
 */
package com.pelsazo.zzb.jike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.doWelcome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JK_Collect_Status0_Adapter extends RecyclerView.Adapter<JK_Collect_Status0_Adapter.MyViewHolder> {
    public Context context;
    public JSONArray datas;
    public JK_Collect_Status0_Adapter(Context context, JSONArray datas){
        this.context=context;//上下文
        this.datas=datas;//传入数据
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //把自己的布局加载到MyViewHolder里
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.jk_collect_card_view,null);
        // Context and array are handed to the holder here because the click listener, not
        // onBindViewHolder, reads the row id.
        return new MyViewHolder(context,view,datas);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {
            // A missing key throws JSONException and ends the bind early, so later views keep
            // their previous text.
            JSONObject row = datas.getJSONObject(position);
            holder.jk_collect_title.setText(row.getString("title"));
            // owner is an id looked up through doWelcome; the name is shown followed by a colon.
            String name = doWelcome.doWelcome(context).getPeopleInfo(row.getString("owner")).getName();
            holder.jk_collect_name.setText(name+":");
            holder.jk_collect_content.setText(row.getString("content"));
            holder.jk_collect_creatdate.setText(row.getString("creatdate"));
            String status = row.getString("status");
            // Each of the two known status values gets its own text color; a status matching
            // neither leaves the status view untouched.
            if(status.equals("已处理")) {
                holder.jk_collect_status.setText(status);
                holder.jk_collect_status.setTextColor(Color.parseColor("#339c89"));
            }else if(status.equals("未处理")) {
                holder.jk_collect_status.setText(status);
                holder.jk_collect_status.setTextColor(Color.parseColor("#646464"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Count follows the shared array's current length.
        return datas.length();
    }


    /**
     * 创建一个内部类的ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public Context context;
        public JSONArray datas;
        public TextView jk_collect_title;
        public TextView jk_collect_name;
        public TextView jk_collect_content;
        public TextView jk_collect_creatdate;
        public TextView jk_collect_status;
        public  MyViewHolder(Context context,View itemView,JSONArray datas){
            super(itemView);
            this.context=context;
            this.datas=datas;
            jk_collect_title = (TextView) itemView.findViewById(R.id.jk_collect_title);
            jk_collect_name = (TextView) itemView.findViewById(R.id.jk_collect_name);
            jk_collect_content = (TextView) itemView.findViewById(R.id.jk_collect_content);
            jk_collect_creatdate = (TextView) itemView.findViewById(R.id.jk_collect_creatdate);
            jk_collect_status = (TextView) itemView.findViewById(R.id.jk_collect_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, JiKe_CollectDetailActivity.class);
                    try {
                        // One row sits ahead of the data in this list, so 1 is subtracted: a tap
                        // at position 1 opens datas[0]. If the lookup throws, the intent starts
                        // with no id extra.
                        intent.putExtra("id",datas.getJSONObject(getPosition()-1).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                }
            });
        }
    }
}
