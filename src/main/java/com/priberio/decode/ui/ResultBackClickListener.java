/*
 * Click handler for QrcodeResultActivity that finishes the activity when the view clicked is
 * back_btn.
 */
package com.priberio.decode.ui;

import android.view.View;

import com.priberio.decode.R;

class ResultBackClickListener implements View.OnClickListener {

    final QrcodeResultActivity activity;
    ResultBackClickListener(QrcodeResultActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        int vid= v.getId();
        // Clicks on any other view id are ignored.
        if(vid==R.id.back_btn){//返回
            activity.finish();
        }
    }
}
