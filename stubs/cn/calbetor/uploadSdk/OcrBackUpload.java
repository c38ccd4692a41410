/* Stand-in for the calbetor OCR SDK's OcrBackUpload (status 0 new card, 1 uploaded, 2 upload failed). */
package cn.calbetor.uploadSdk;

public interface OcrBackUpload {
    void onBack(int code, String errInfo, String cardUuid, int status);
}
