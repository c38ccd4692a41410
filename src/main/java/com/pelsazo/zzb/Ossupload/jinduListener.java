package com.pelsazo.zzb.Ossupload;

/**
 * Progress of an OSS download, in percent.
 */
public interface jinduListener {
    void onUploadProgress(long progress);
}
