/*
 * Shows the text of a scanned QR code passed in the "qr_content" intent extra, with a back button
 * that closes the screen through ResultBackClickListener. ScanCodeActivity starts it for QR
 * results that contain "http" somewhere but do not start with it.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;

public class QrcodeResultActivity extends Activity{
    private ToggleButton backButton;
    private TextView contentView;
    private View.OnClickListener backClickListener = new ResultBackClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qrcode_result);
        backButton=findViewById(R.id.back_btn);
        contentView=findViewById(R.id.tv_content);
        backButton.setOnClickListener(backClickListener);

        showQrContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the extra that ScanCodeActivity puts under the key "qr_content"; a missing or empty
     * value leaves the text view empty.
     */
    private void showQrContent() {
        Intent intent=super.getIntent();
        String content=intent.getStringExtra("qr_content");
        if(content!=null&&content.length()>0){
            contentView.setText(""+content);
        }else{
            contentView.setText("");
        }
    }
}
