/*
 * Builds one grid cell per JSON entry in pics, showing a caption and an image whose loading drives
 * a round progress bar. Each getView inflates a fresh layout, parses the entry and sets the upload
 * time as text, then replaces it with meta_upst when meta parses. The image view and the cleaned
 * key go to OssUpload.PicShowProgress, whose jinduListener callbacks are posted to the UI thread
 * to move and hide the bar.
 */
package com.pelsazo.zzb.appendixView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.Ossupload.OssUpload;
import com.pelsazo.zzb.Ossupload.jinduListener;
import com.pelsazo.zzb.PicBrower.RoundProgressBarWidthNumber;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGridAdapter extends BaseAdapter{
    private Activity swin;
    /**
     * Each element needs utime, key and id; meta is optional.
     */
    private JSONArray pics;

    public MyGridAdapter(Activity swin, JSONArray pics ) {
        this.swin = swin;
        this.pics = pics;
    }


    @Override
    public int getCount() {
        return pics.length();
    }

    @Override
    public Object getItem(int i) {


        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // The recycled view argument is not reused; a new cell is inflated on every call.
        view = View.inflate(swin, R.layout.obj_listobj_picitem, null);

        JSONObject picjson = null;
        try {
            // Entries are re-parsed from their string form, so an element may be a JSONObject or a
            // JSON string.
            picjson = new JSONObject(pics.get(i).toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        final TextView title = (TextView)view.findViewById(R.id.time);
       // utime holds seconds as a numeric string; times 1000 gives the milliseconds getDate takes,
       // e.g. 1500000000 becomes 1500000000000.
       title.setText(BaseUtils.getDate(Long.parseLong(picjson.optString("utime"))*1000,"yyyy-MM-dd HH:mm:ss"));
        try {
            // meta is itself JSON text; if it is missing or lacks meta_upst the exception is
            // logged and the time text stays.
            JSONObject picdescjson = new JSONObject(picjson.optString("meta"));
            title.setText(picdescjson.getString("meta_upst"));
            } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView img = (ImageView)view.findViewById(R.id.image);
        img.setTag(picjson.optString("id"));
        try {
            final RoundProgressBarWidthNumber p = (RoundProgressBarWidthNumber) view.findViewById(R.id.progress);
            // Backslashes are stripped from key, so an escaped a\/b.jpg becomes a/b.jpg.
            OssUpload.getInstance(swin).PicShowProgress(picjson.getString("key").replace("\\",""),img, true, new jinduListener() {
                @Override
                public void onUploadProgress(final long Progress) {
                    // The bar is changed through runOnUiThread because views may only be touched
                    // on the main thread.
                    swin.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            p.setProgress((int) Progress);
                            // Progress is read as a percentage; at 100 or more the bar is hidden.
                            if(Progress>=100){
                                p.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            });



        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;



    }


}
