/*
 * Stand-in for the intsig CamCard OpenApi (hands a card to the CamCard app for recognition): it
 * looks the app up on the device; where it is not installed (always, here) nothing is recognised.
 */
package com.intsig.openapilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class OpenApi {

    private static final String CAMCARD = "com.intsig.camcard";
    private static final String ACTION_CAPTURE = "com.intsig.camcard.ACTION_OPENAPI_RECOGNIZE_CAPTURE";
    private static final String ACTION_IMAGE = "com.intsig.camcard.ACTION_OPENAPI_RECOGNIZE_IMAGE";

    private final String appKey;

    private OpenApi(String appKey) {
        this.appKey = appKey;
    }

    public static OpenApi instance(String appKey, String packageName) {
        return new OpenApi(appKey);
    }

    public boolean isCamCardInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CAMCARD, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isExistAppSupportOpenApi(Context context) {
        return isCamCardInstalled(context)
                && !context.getPackageManager().queryIntentActivities(new Intent(ACTION_CAPTURE), 0).isEmpty();
    }

    public void recognizeCardByCapture(Activity activity, int requestCode, OpenApiParams params) {
        activity.startActivityForResult(new Intent(ACTION_CAPTURE).putExtra("appkey", appKey), requestCode);
    }

    public void recognizeCardByImage(Activity activity, String path, int requestCode, OpenApiParams params) {
        activity.startActivityForResult(new Intent(ACTION_IMAGE).putExtra("appkey", appKey).putExtra("image", path), requestCode);
    }

    public String getDownloadLink() {
        return "market://details?id=" + CAMCARD;
    }
}
