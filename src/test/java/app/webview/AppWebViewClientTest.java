/*
 * Robolectric tests that call the activity's WebViewClient and page bridge directly. They check
 * which URLs the WebView keeps, which go to another app or are refused with a toast, how a failed
 * page load is blanked, when a finished load shows the WebView, and how the bridge answers an
 * unknown command. Results are read from shadows: the last loaded URL, the next started activity
 * and the latest toast.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.ofcms.ofcms_demo.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppWebViewClientTest {
    private Application application;
    private MyWebView webView;
    private AppWebViewClient client;

    @Before
    public void start() {
        WebViewActivity activity = Robolectric.setupActivity(WebViewActivity.class);
        application = RuntimeEnvironment.getApplication();
        webView = activity.webView;
        // The client is read back from the WebView, so these tests cover the instance the activity
        // installed.
        client = (AppWebViewClient) shadowOf(webView).getWebViewClient();
        // Clears launches made during setup, so getNextStartedActivity below sees only launches
        // caused by the test.
        shadowOf(application).clearNextStartedActivities();
    }

    @Test
    public void webSchemesStayAndListedSchemesOpenAnotherApp() {
        // False means the WebView loads the URL itself, so http, https and file URLs stay in the
        // page and start no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8080/a"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/b"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/c.html"));
        assertNull(shadowOf(application).getNextStartedActivity());

        for (String url : new String[]{"tel:10086", "alipays://platformapi/startapp?appId=1"}) {
            // For these schemes the client consumes the URL and starts ACTION_VIEW with the
            // unchanged URL as its data.
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(application).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
    }

    @Test
    public void listedSchemeWithNoAppShowsAMessage() {
        // Makes Robolectric fail startActivity when nothing resolves the intent, so the client
        // still returns true but toasts the scheme name.
        shadowOf(application).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals("没有找到 alipays:// 协议的APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherSchemesAreBlocked() {
        // Unlisted schemes are consumed without any launch, and the toast names the scheme with
        // "://".
        assertTrue(client.shouldOverrideUrlLoading(webView, "wtloginmqq://ptlogin/qlogin"));
        assertEquals("您的APP尚未支持 wtloginmqq:// 协议", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay"));
        assertEquals("您的APP尚未支持 weixin:// 协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void failedPageIsBlankedButFailedSubresourceIsNot() {
        // Unstubbed mocks report isForMainFrame as false, so this is a subresource error and the
        // home URL from startup stays loaded.
        client.onReceivedError(webView, mock(WebResourceRequest.class), mock(WebResourceError.class));
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
        WebResourceRequest page = mock(WebResourceRequest.class);
        when(page.isForMainFrame()).thenReturn(true);
        when(page.getUrl()).thenReturn(Uri.parse("http://localhost:8080/"));
        WebResourceError error = mock(WebResourceError.class);
        when(error.getDescription()).thenReturn("net::ERR_CONNECTION_REFUSED");
        // A main-frame failure loads about:blank and shows a network-error toast.
        client.onReceivedError(webView, page, error);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals("网络链接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageFinishedShowsTheWebViewOnlyWhenAsked() {
        // visibleOnFinish starts false, so a finished load leaves a hidden WebView hidden until
        // the flag is set.
        webView.setVisibility(View.GONE);
        client.onPageFinished(webView, "http://localhost:8080/");
        assertEquals(View.GONE, webView.getVisibility());
        client.visibleOnFinish = true;
        client.onPageFinished(webView, "http://localhost:8080/");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void pageBridgeReportsItsCommand() {
        // The bridge is registered under this JavaScript name, and an unrecognized command such as
        // pay is echoed after a fixed prefix.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("injectedOfcmsObject");
        bridge.startFunction("pay");
        assertEquals("异常指令:pay", ShadowToast.getTextOfLatestToast());
    }
}
