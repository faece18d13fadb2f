/*
 * Feeds the swipe-refresh layout the WebView's vertical scroll offset. Any offset above zero
 * counts as content that can still scroll up.
 */
package app.webview;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ScrollUpCallback implements SwipeRefreshLayout.OnChildScrollUpCallback {
    public final WebViewActivity activity;
    public ScrollUpCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    // 网页已向下滚动时交给网页自己上滚，只有在顶部下拉才刷新
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
        return activity.webView.getScrollY() > 0;
    }
}
