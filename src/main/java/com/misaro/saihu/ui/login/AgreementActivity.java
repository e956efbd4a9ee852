/*
 * Displays the user agreement page in a WebView. JavaScript is enabled, the cache is preferred
 * over the network, and any link tapped inside the page opens in the same view. The back button
 * only closes the screen.
 */
package com.misaro.saihu.ui.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_agreement_layout)
public class AgreementActivity extends BaseActivity {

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
        title.setText("用户协议");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it is stale, and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("http://agreement-host.example/web/agreed");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
