/*
 * Declines a Handler by returning false from shouldCreateHandler and ignores any message passed to
 * handlerMessage.
 */
package com.misaro.saihu.ui.address;

import android.os.Message;

import com.misaro.saihu.ui.BaseActivity;

public class AddInvoiceActivity extends BaseActivity {
    @Override
    protected boolean shouldCreateHandler() {
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {

    }
}
