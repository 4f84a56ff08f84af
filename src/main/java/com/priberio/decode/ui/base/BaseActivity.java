package com.priberio.decode.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat base of the SDK's scan screen.
 */
public class BaseActivity extends AppCompatActivity {
}
