/*
 * Robolectric tests for the activity hosting the WebView. They cover start-up wiring and the home
 * URL load, pull-to-refresh, back navigation and exit, the permission request loop,
 * orientation-driven status bar flags, and lifecycle calls forwarded to the WebView. The
 * controller from start is kept, so tests can drive configuration changes, pause, stop and destroy
 * on the same instance.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ofcms.ofcms_demo.R;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startLoadsTheHomeUrlWithBothClients() {
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
        assertSame(activity.webViewClient, web.getWebViewClient());
        assertSame(activity.chromeClient, web.getWebChromeClient());
        // The chrome client's container sits two levels above the WebView.
        assertSame(activity.chromeClient.container, activity.webView.getParent().getParent());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        // A permission request with code 3301 is already made during start-up.
        assertEquals(3301, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pullRefreshesOnlyAtTheTop() {
        SwipeRefreshLayout layout = activity.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener only in a private field, so reflection fires the
        // refresh a pull would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        layout.setRefreshing(true);
        listener.onRefresh();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // A refresh reloads the WebView once and turns the spinner off.
        assertFalse(layout.isRefreshing());

        // canChildScrollUp is true after scrolling down 300 pixels and false at the top, so a pull
        // refreshes only at the top of the page.
        activity.webView.scrollTo(0, 300);
        assertTrue(layout.canChildScrollUp());
        activity.webView.scrollTo(0, 0);
        assertFalse(layout.canChildScrollUp());
    }

    @Test
    public void backGoesBackInHistoryThenExitsOnASecondPress() {
        shadowOf(activity.webView).setCanGoBack(true);
        // With history, back goes back one page; without it, the first press only toasts a prompt
        // and keeps the activity running.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Allows every permission check but turns System.exit into a SecurityException carrying
        // the status, so the second press's exit can be observed without ending the test JVM.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitCatcher);
        try {
            activity.onBackPressed();
            throw new AssertionError("the second press did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity is finishing even though exit threw, so finish is called before exiting
        // with status 0.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionGrantAsksAgainOnlyWhileBothAreDenied() {
        ShadowActivity shadow = shadowOf(activity);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // A GRANTED result asks again while neither permission is actually held, giving a new
        // request with the same code.
        activity.onRequestPermissionsResult(3301, permissions, granted);
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(3301, again.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once CAMERA is held, the same result makes no new request, so the check uses real
        // permission state, not the result array.
        activity.onRequestPermissionsResult(3301, permissions, granted);
        assertSame(again, shadow.getLastRequestedPermission());

        // A DENIED result makes no new request and logs under the debug tag.
        activity.onRequestPermissionsResult(3301, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(again, shadow.getLastRequestedPermission());
        assertTrue(ShadowLog.getLogsForTag("ofcms_debug").stream().anyMatch(log -> log.msg.equals("请求权限被拒绝")));
    }

    @Test
    public void landscapeHidesTheStatusBarAndPortraitShowsIt() {
        RuntimeEnvironment.setQualifiers("+land");
        // The same instance survives, so the activity handles orientation changes itself instead
        // of being recreated. Landscape sets FLAG_FULLSCREEN.
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertFalse(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // Portrait clears FLAG_FULLSCREEN and sets FLAG_FORCE_NOT_FULLSCREEN, so the status bar
        // shows.
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
    }

    @Test
    public void lifecycleReachesTheWebView() {
        ShadowWebView web = shadowOf(activity.webView);
        // Setup already resumed the activity, and pause and destroy are also passed on to the
        // WebView.
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }

    private boolean hasFlag(int flag) {
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }
}
