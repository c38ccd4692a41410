/*
 * Stand-in for the calbetor OCR SDK's camera screen: no camera here; it hands the card fields it
 * is started with (extras named like OcrCard's fields) to OcrServer as one capture and closes.
 */
package cn.calbetor.uploadSdk;

import android.app.Activity;
import android.os.Bundle;

public class OcrActivityCamera extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("name")) {
            OcrCard c = new OcrCard();
            c.name = b.getString("name", "");
            c.cname = b.getString("cname", "");
            c.duty = b.getString("duty", "");
            c.mobile1 = b.getString("mobile1", "");
            c.tel1 = b.getString("tel1", "");
            c.email = b.getString("email", "");
            c.address = b.getString("address", "");
            c.website = b.getString("website", "");
            c.fields = "100";
            c.createtime = System.currentTimeMillis() / 1000;
            c.updatetime = c.createtime;
            OcrServer.getServer(getApplication()).capture(c, null);
        }
        finish();
    }
}
