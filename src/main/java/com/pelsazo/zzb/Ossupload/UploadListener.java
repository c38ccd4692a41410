/*
 * Receives a success flag and either a file path or error message.
 */
package com.pelsazo.zzb.Ossupload;

public interface  UploadListener  {
    void onUploadComplete(Boolean success,String msg);
}
