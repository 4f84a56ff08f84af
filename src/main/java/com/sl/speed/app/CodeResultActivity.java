/*
 * Shows the result text from the intent and closes when onFinishedClick runs.
 */
package com.sl.speed.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a decoded QR/barcode text (the "result" extra).
 */
public class CodeResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_result);
        ((TextView) findViewById(R.id.txtResult)).setText(getIntent().getStringExtra("result"));
    }

    /**
     * Public with a View parameter, the signature a layout's android:onClick needs; it just ends
     * the activity.
     */
    public void onFinishedClick(View view) {
        finish();
    }
}
