/*
 * Static help screen whose only control is a back button; HelpBackClickListener finishes the
 * activity when it is tapped.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.priberio.decode.R;

public class HelpActivity extends Activity{
    ToggleButton backButton;
    /**
     * Created at field initialisation, before onCreate, so it holds the activity but touches no
     * views.
     */
    private View.OnClickListener backClickListener = new HelpBackClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_layout_help);
        backButton=findViewById(R.id.back_btn);
        backButton.setOnClickListener(backClickListener);

    }
}
