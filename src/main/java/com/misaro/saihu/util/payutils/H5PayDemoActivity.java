package com.misaro.saihu.util.payutils;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Web payment page: loads the "url" extra.
 */
@ContentView(R.layout.show_webview)
public class H5PayDemoActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.load_webview)
    private WebView webView;

    @Event(R.id.title_back)
    private void viewClick(View view) {
        finish();
    }

    @Override
    protected boolean shouldCreateHandler() {
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("支付");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
