/*
 * Shows the signed-in user's picture, name, phone and email from FusionField.userInfo, and opens
 * an edit screen for each row. The fields are written in onResume, not onCreate. So when the user
 * comes back from ChangeNickActivity, ChangePhoneActivity, ChangeEmailActivity or
 * AddressManagerActivity, the rows show whatever FusionField.userInfo holds by then.
 */
package com.misaro.saihu.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.model.UserInfo;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.address.AddressManagerActivity;
import com.misaro.saihu.ui.view.RoundImageView;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人信息 of the signed-in user, refreshed on each return from the screens its rows open.
 */
@ContentView(R.layout.userinfo)
public class UserinfoActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.userinfo_head)
    private RoundImageView head;
    @ViewInject(R.id.userinfo_nick)
    private TextView nick;
    @ViewInject(R.id.userinfo_phone)
    private TextView phone;
    @ViewInject(R.id.userinfo_email)
    private TextView email;

    @Event({R.id.title_back, R.id.userinfo_nick_layout, R.id.userinfo_phone_layout,
            R.id.userinfo_email_layout, R.id.userinfo_address_layout})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.userinfo_nick_layout:
                // The edit screens are started with plain startActivity, not for a result; any
                // change shows up when onResume reads FusionField again.
                startActivity(new Intent(this, ChangeNickActivity.class));
                break;
            case R.id.userinfo_phone_layout:
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
            case R.id.userinfo_email_layout:
                startActivity(new Intent(this, ChangeEmailActivity.class));
                break;
            case R.id.userinfo_address_layout:
                startActivity(new Intent(this, AddressManagerActivity.class));
                break;
        }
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
        title.setText("个人信息");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo info = FusionField.userInfo;
        if (info == null) {
            // With no user info nothing is written, so the rows keep whatever text they had
            // before.
            return;
        }
        // Picasso rejects an empty path, so an empty icon skips the load and the current picture
        // stays.
        if (!TextUtils.isEmpty(info.icon)) {
            Picasso.with(this).load(info.icon).into(head);
        }
        // setText with null shows empty text, so a missing name, phone or email just leaves its
        // row blank.
        nick.setText(info.name);
        phone.setText(info.phone);
        email.setText(info.email);
    }
}
