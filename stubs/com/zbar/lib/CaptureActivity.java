/* Stand-in for the zbar scanner's CaptureActivity (com.zbar.lib): no camera; it returns as "qrCode" the text typed into it. */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    /** The field that stands in for the viewfinder: its text is the decoded code. */
    public EditText codeText;
    public Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeText = new EditText(this);
        codeText.setHint("二维码内容");
        confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("qrCode", codeText.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(codeText);
        root.addView(confirm);
        setContentView(root);
    }
}
