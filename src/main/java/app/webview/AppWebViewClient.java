/*
 * Decides how the WebView handles each navigation and reports load events. Web and file URLs load
 * in place. Schemes listed in schemeHandlers are handed to the system as view intents, and any
 * other scheme is refused with a toast. The constructor stores the activity, its application
 * context, the WebView and the start URL, which the later callbacks and the reload handler read.
 * It also registers a JavaScript bridge object on the WebView.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AppWebViewClient extends WebViewClient {
    // 是否在页面加载完成后显示WebView
    public boolean visibleOnFinish = false;

    public final DebugLogger logger = new DebugLogger();

    public Activity activity = null;
    public Context context = null;
    public WebView webView = null;
    public String url = "";

    /**
     * Only the scheme string of each entry is compared with the scheme taken from a link, in array
     * order, and the first equal entry wins.
     */
    public final SchemeHandler[] schemeHandlers = {
        new SchemeHandler("tel", "拨打电话"),
        new SchemeHandler("alipays", "支付宝H5支付"),
        new SchemeHandler("http", "http")
    };

    public AppWebViewClient(Activity activity, WebView webView, String url){
        // 消息处理器，300：重新加载页面
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                logger.trace("handleMessage");
                // Message 300 hides the WebView and reloads the stored url. The view becomes
                // visible again only through onPageFinished, and only when visibleOnFinish is
                // true.
                if (msg.what == 300) {
                    // 用于重载
                    AppWebViewClient.this.webView.setVisibility(View.GONE);
                    logger.trace("重新加载");
                    logger.trace(AppWebViewClient.this.url);
                    AppWebViewClient.this.webView.loadUrl(AppWebViewClient.this.url);
                }
            }
        };
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.webView = webView;
        this.url = url;

        // 绑定JS交互对象
        webView.addJavascriptInterface(new JsBridge(context) {
            @JavascriptInterface //必须存在的标记，否则无法接受到JS的调用
            @Override
            public void startFunction(String msg) {
                // The switch has no case that leaves the method, so every command string reaches
                // the toast below as an unknown instruction.
                switch (msg) {
                    default:
                        break;
                }
                showMessage("异常指令:" + msg);
            }
        }, "injectedOfcmsObject");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load these URLs itself. Returning true, as every other
        // branch does, keeps the WebView on the current page.
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            // 协议栈，优先返回false跳下去
            return false;
        } else if (url.startsWith("wtloginmqq:")) {
            // 基于QQ的其他授权移动端方案，返回true不处理
            showMessage("您的APP尚未支持 wtloginmqq:// 协议");
            return true;
        } else {
            /*
            以alipays协议为例，先去除url中的“//”，再从“:”处截断，提取出协议关键词：alipays
             */
            String tempUrl = url.replace("//", "");
            // 提取这个url的scheme
            String tempScheme = tempUrl.split(":")[0];
            for (int i = 0; i < schemeHandlers.length; i++) {
                SchemeHandler schemeHandler = schemeHandlers[i];
                // scheme类型需要以 "协议://" 格式调起intent，例如 alipays://XXXXX
                if (tempScheme.equals(schemeHandler.scheme)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK is required here because the intent is started from an
                        // application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no installed app handles the URI. The failure
                        // becomes a toast, and true is still returned, so the WebView never tries
                        // to load the scheme itself.
                        showMessage("没有找到 " + tempScheme + ":// 协议的APP");
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            showMessage("您的APP尚未支持 " + tempScheme + ":// 协议");
        }
        return true;
    }

    public void showMessage(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a failed main frame replaces the page with about:blank; a failed subresource
        // leaves the page as it is.
        if (request.isForMainFrame()) {
            view.loadUrl("about:blank");
        }
        Log.e("ofcms_debug", "网络链接异常");
        // This toast appears for every reported error, including subresource failures.
        Toast.makeText(context, "网络链接异常", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (visibleOnFinish) {
            view.setVisibility(View.VISIBLE);
        }
        logger.trace("加载完成");
        logger.trace(url);
        super.onPageFinished(view, url);
    }

}
