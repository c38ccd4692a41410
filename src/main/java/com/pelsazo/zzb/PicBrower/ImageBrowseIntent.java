package com.pelsazo.zzb.PicBrower;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Opens PicBrowerActivity on a list of image URLs; the extras it sets are the ones that
 * PicBrowerActivity reads.
 */
public class ImageBrowseIntent {
    public static final String PARAM_FLAG_ENUM = "flag_enum";
    public static final String PARAM_URL_GROUP = "url_group";
    public static final String PARAM_POSITION = "position";

    /**
     * Shows the images of urls, starting at position; context need not be an Activity.
     */
    public static void showUrlImageBrowse(Context context, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, PicBrowerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_FLAG_ENUM, PicBrowerActivity.FLAG_ENUM[0]);
        bundle.putStringArrayList(PARAM_URL_GROUP, urls);
        bundle.putInt(PARAM_POSITION, position);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
