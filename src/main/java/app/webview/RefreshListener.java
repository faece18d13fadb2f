/*
 * Pull-to-refresh handler that reloads the activity's WebView and clears the spinner at once,
 * without waiting for the page to finish loading.
 */
package app.webview;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * WebView下拉刷新监听器
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WebViewActivity activity;
    public final SwipeRefreshLayout refreshLayout;
    public RefreshListener(WebViewActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
        refreshLayout.setRefreshing(false);
    }
}
