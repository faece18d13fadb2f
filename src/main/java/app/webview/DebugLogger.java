/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package app.webview;

import android.util.Log;

/**
 * 调试日志，写在 "ofcms_debug" 标签下
 */
public class DebugLogger {
    public void trace(String message) {
        Log.d("ofcms_debug", message);
    }
}
