/*
 * Stand-in for the calbetor OCR SDK's OcrServer (card recognition engine and its upload): auth
 * answers as an unlicensed engine does; a capture made by OcrActivityCamera is "uploaded" at once
 * and hands back the card fields it was given; nothing is recognised for real.
 */
package cn.calbetor.uploadSdk;

import android.app.Application;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OcrServer {

    private static OcrServer server;

    private final Application app;
    private final Map<String, OcrCard> cards = new ConcurrentHashMap<String, OcrCard>();
    private final Map<String, File> images = new ConcurrentHashMap<String, File>();
    private boolean auth;
    private String sdcardPath = "";
    private OcrBackUpload uploadListener;

    private OcrServer(Application app) {
        this.app = app;
    }

    public static synchronized OcrServer getServer(Application app) {
        if (server == null) server = new OcrServer(app);
        return server;
    }

    public Application getApp() {
        return app;
    }

    public boolean isAuth() {
        return auth;
    }

    /** No licence server is reachable here: the engine stays unlicensed. */
    public void auth(String pkey, String psign, String pname, OcrBackAuth back) {
        auth = false;
        back.onBack(-1, "授权失败：未获授权的识别引擎");
    }

    public void setSdcardPath(String path) {
        sdcardPath = path;
    }

    public void setUploadListener(OcrBackUpload listener) {
        uploadListener = listener;
    }

    /** Called by the camera with what it captured: a new card, uploaded at once. */
    void capture(OcrCard card, File image) {
        card.carduuid = UUID.randomUUID().toString();
        cards.put(card.carduuid, card);
        if (image != null) images.put(card.carduuid, image);
        if (uploadListener != null) {
            uploadListener.onBack(0, "", card.carduuid, 0);
            uploadImage(card.carduuid);
        }
    }

    public void uploadImage(String uuid) {
        if (uploadListener != null) {
            boolean known = cards.containsKey(uuid);
            uploadListener.onBack(known ? 0 : -1, known ? "" : "no such card", uuid, known ? 1 : 2);
        }
    }

    public void getDataWithUUID(String[] uuids, OcrBackCards back) {
        java.util.List<OcrCard> found = new java.util.ArrayList<OcrCard>();
        for (String uuid : uuids) {
            OcrCard c = cards.get(uuid);
            if (c != null) found.add(c);
        }
        back.onBack(0, "", found.toArray(new OcrCard[0]));
    }

    public void getCardImage(String uuid, OcrBackPicture back) {
        File f = images.get(uuid);
        back.onBack(f != null ? f : new File(app.getCacheDir(), sdcardPath + "/" + uuid + ".jpg"));
    }
}
