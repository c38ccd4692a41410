/* Stand-in for the calbetor OCR SDK's OcrBackCards (answer to OcrServer.getDataWithUUID). */
package cn.calbetor.uploadSdk;

public interface OcrBackCards {
    void onBack(int status, String errInfo, OcrCard[] cards);
}
