/* Stand-in for the calbetor OCR SDK's OcrBackAuth (answer to OcrServer.auth). */
package cn.calbetor.uploadSdk;

public interface OcrBackAuth {
    void onBack(int status, String msg);
}
