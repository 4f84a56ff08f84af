/*
 * Shows one scanned product from the JSON string that ScanActivity passes as the "object" extra.
 * Its "scanItem" and "product" objects fill the labels, the product description is loaded into a
 * WebView through WebViewUtil, and Picasso loads the scan item's picture.
 */
package com.sl.speed.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sl.speed.app.http.JSONUtil;
import com.sl.speed.app.http.WebViewUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {
    JSONObject mJsonObject, mJsonItem, mJsonProduct;
    TextView mTxtSerialNumber;
    TextView mTxtBatchNumber;
    TextView mTxtCompany;
    TextView mTxtPublishedOn;
    TextView mTxtAddress;
    TextView mTxtExpired;
    WebView mWebView;
    ImageView mImgView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // The extra holds the JsonData object of a successful scan/add reply.
        mJsonObject = JSONUtil.toJsonObject(getIntent().getStringExtra("object"));
        mJsonItem = JSONUtil.getJSONObject(mJsonObject, "scanItem");
        mJsonProduct = JSONUtil.getJSONObject(mJsonObject, "product");
        // Views must be found before bindViews fills them.
        findViewByIds();
        bindViews();
    }

    private void findViewByIds() {
        mTxtSerialNumber = findViewById(R.id.txtSerialNumber);
        mTxtBatchNumber = findViewById(R.id.txtBatchNumber);
        mTxtCompany = findViewById(R.id.txtCompany);
        mTxtPublishedOn = findViewById(R.id.txtPublishedOn);
        mTxtAddress = findViewById(R.id.txtAddress);
        mTxtExpired = findViewById(R.id.txtExpired);
        mWebView = findViewById(R.id.webView);
        WebViewUtil.attachWebView(mWebView);
        mImgView = findViewById(R.id.imgResult);
    }

    private void bindViews() {
        // The shown number joins the product's SerialNumber and the scan item's FormatSerialNumber
        // with no separator.
        mTxtSerialNumber.setText("气瓶安全封条编号：" + JSONUtil.getString(mJsonProduct, "SerialNumber") + JSONUtil.getString(mJsonItem, "FormatSerialNumber"));
        mTxtBatchNumber.setText("气瓶安全封条批号：" + JSONUtil.getString(mJsonProduct, "BatchNumber"));
        // Html.fromHtml renders the company name in red.
        mTxtCompany.setText(Html.fromHtml("重装单位：<font color='red'>" + JSONUtil.getString(mJsonProduct, "Company") + "</font>"));
        mTxtPublishedOn.setText("气瓶安全封条生产日期：" + JSONUtil.getString(mJsonProduct, "PublishedOn"));
        mTxtExpired.setText("气瓶安全封条有效期：" + JSONUtil.getString(mJsonProduct, "ExpiredOn"));
        WebViewUtil.registerData(mWebView, JSONUtil.getString(mJsonProduct, "Description"));
        mTxtAddress.setText("地址：" + JSONUtil.getString(mJsonItem, "AddressDetail"));
        // The placeholder image is shown until the picture loads.
        Picasso.with(this).load(JSONUtil.getString(mJsonItem, "ProductPictureUrl")).placeholder(R.drawable.pic).into(mImgView);
    }

    /**
     * Returns to the scanner, whose onResume resets the decoder and allows a new submission.
     */
    public void onFinishedClick(View view) {
        finish();
    }
}
