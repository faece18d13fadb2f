package app.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * JS交互对象
 */
public class JsBridge {

    /**
     * The context argument is not kept. Subclasses override startFunction to act on calls from the
     * page.
     */
    public JsBridge(Context c) {
    }


    /**
     * These annotations must be added, otherwise the JS call cannot be received
     */
    @JavascriptInterface // For API 17 and above
    @SuppressWarnings("all")
    public void startFunction(){

    }
    @JavascriptInterface // For API 17 and above
    public void startFunction(String eventName) {
    }
}
