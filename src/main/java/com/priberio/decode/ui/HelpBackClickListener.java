/*
 * Click handler for the help screen that finishes HelpActivity when the view clicked is back_btn.
 */
package com.priberio.decode.ui;

import android.view.View;

import com.priberio.decode.R;

class HelpBackClickListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpBackClickListener(HelpActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        // Other view ids are ignored.
        if(vid== R.id.back_btn){//返回
            activity.finish();
        }
    }
}
