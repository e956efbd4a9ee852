// Stand-in for the Baidu map SDK (a renderer, not rebuilt): keeps the app Context for resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        SDKInitializer.context = app != null ? app : context;
    }

    public static Context getContext() {
        return context;
    }
}
