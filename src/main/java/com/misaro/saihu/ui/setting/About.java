/*
 * Sets the title and shows the installed version name, which Utils.getVersionName reads from the
 * package manager; the back button finishes.
 */
package com.misaro.saihu.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们: the app name and its version.
 */
@ContentView(R.layout.about)
public class About extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.about_version)
    private TextView version;

    @Event(R.id.title_back)
    private void viewClick(View view) {
        finish();
    }

    @Override
    protected boolean shouldCreateHandler() {
        // Nothing here posts messages, so no handler is requested.
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("关于我们");
        // getVersionName returns an empty string when the package lookup fails, which leaves only
        // the prefix.
        version.setText("版本 " + Utils.getVersionName(this));
    }
}
