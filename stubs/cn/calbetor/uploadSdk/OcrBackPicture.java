/* Stand-in for the calbetor OCR SDK's OcrBackPicture (answer to OcrServer.getCardImage). */
package cn.calbetor.uploadSdk;

import java.io.File;

public interface OcrBackPicture {
    void onBack(File file);
}
