/*
 * Base for fragment-hosting screens that locks portrait orientation, lets xUtils inject the layout
 * and views, and optionally builds a Handler whose messages reach the subclass's handlerMessage. A
 * subclass opts in through shouldCreateHandler; otherwise getHandler returns null. One
 * ProgressDialog is shared by all showProgress overloads and discarded by dismissProgress.
 */
package com.misaro.saihu.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import org.xutils.x;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public Handler mHandler;
    private ProgressDialog progressDialog = null;
    private ArrayList<Activity> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Injection runs inside super.onCreate, so a subclass's annotated views are ready once its
        // own call to super.onCreate returns.
        x.view().inject(this);
        if(shouldCreateHandler()) {
            createHandler();
        }
    }

    protected Handler getHandler() {
        return mHandler;
    }

    private void createHandler() {
        // Created during onCreate with the no-argument constructor, so it is bound to the looper
        // of the thread running onCreate, the main thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages are passed to handlerMessage only while mHandler is non-null.
                if(mHandler != null) {
                    handlerMessage(msg);
                }
            }
        };
    }

    protected abstract boolean shouldCreateHandler();
    protected abstract void handlerMessage(Message message);


    protected void showProgress(int message) {
        // The dialog object is kept between calls, so a flag such as setCancelable set by one
        // overload stays in effect for later calls until dismissProgress drops the dialog.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(message));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void showProgress(String message) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void showProgress(int message, boolean cancelable) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(message));
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void showProgress() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("请稍候。。。");
        progressDialog.show();
    }

    protected void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
