/* Stand-in for the intsig CamCard OpenApi's OpenApiParams (recognition options). */
package com.intsig.openapilib;

public class OpenApiParams {
    private String recognizeLanguage = "";
    private boolean returnCropImage;

    public void setRecognizeLanguage(String language) {
        recognizeLanguage = language;
    }

    public void setReturnCropImage(boolean value) {
        returnCropImage = value;
    }
}
