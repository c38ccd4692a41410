/* Stand-in for the zbar scanner's GuideActivity (com.zbar.lib): the first-scan guide; "不再提示" stores isqrCode in UserInfo. */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuideActivity extends Activity {

    public CheckBox dontShow;
    public Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("将二维码放入框内，即可自动扫描");
        dontShow = new CheckBox(this);
        dontShow.setText("不再提示");
        start = new Button(this);
        start.setText("开始扫描");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("UserInfo", MODE_PRIVATE).edit()
                        .putBoolean("isqrCode", dontShow.isChecked()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        root.addView(text);
        root.addView(dontShow);
        root.addView(start);
        setContentView(root);
    }
}
