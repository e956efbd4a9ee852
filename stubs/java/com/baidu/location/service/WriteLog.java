// Stand-in for the Baidu location SDK (a device service): log writer, does nothing.
package com.baidu.location.service;

public class WriteLog {
    private static final WriteLog INSTANCE = new WriteLog();

    public static WriteLog getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
