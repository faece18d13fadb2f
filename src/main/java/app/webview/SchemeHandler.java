/*
 * Holds one scheme name for AppWebViewClient's link matching.
 */
package app.webview;

/**
 * 预设的URI协议
 */
public class SchemeHandler {
    public String scheme;
    public SchemeHandler(String scheme, String action) {
        this.scheme = scheme;
    }
}
