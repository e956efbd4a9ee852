package com.misaro.saihu.util.payutils;

import android.os.Bundle;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.main.ShowWebview;

/**
 * Web payment page: loads the "url" extra under the title 支付.
 */
public class H5PayDemoActivity extends ShowWebview {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("支付");
    }
}
