package app.webview;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds only the owning activity, which is fixed at construction.
 */
public class ScrollUpCallback implements SwipeRefreshLayout.g {
    public final WebViewActivity activity;
    public ScrollUpCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
