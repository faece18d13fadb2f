/*
 * Robolectric tests for the activity's WebChromeClient. They cover JavaScript alerts shown as
 * toasts and the fullscreen video show/hide cycle with its window flags and orientation. They also
 * cover the file chooser: the GET_CONTENT request it builds from accept types and how each
 * activity result reaches the page's callback. showChooser opens a chooser, checks the request,
 * and returns the started intent so tests can answer it through receiveResult.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebChromeClientImplTest {
    private WebViewActivity activity;
    private WebChromeClientImpl chrome;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(WebViewActivity.class);
        chrome = (WebChromeClientImpl) shadowOf(activity.webView).getWebChromeClient();
    }

    @Test
    public void alertBecomesAToastAndIsConfirmed() {
        JsResult result = mock(JsResult.class);
        // Returning true marks the alert handled, and confirming the JsResult lets the page's
        // alert call return. The text appears as a toast instead of a dialog.
        assertTrue(chrome.onJsAlert(activity.webView, "http://localhost:8080/", "hello", result));
        verify(result).confirm();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenVideoShowsOnTheDecorViewAndHides() {
        View video = new View(activity);
        CustomViewCallback callback = mock(CustomViewCallback.class);
        // Showing wraps the video in a FullscreenContainer attached straight to the decor view. It
        // makes the WebView INVISIBLE and sets the fullscreen and keep-screen-on flags.
        chrome.onShowCustomView(video, callback);
        FullscreenContainer fullscreen = (FullscreenContainer) video.getParent();
        assertSame(activity.getWindow().getDecorView(), fullscreen.getParent());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        CustomViewCallback second = mock(CustomViewCallback.class);
        // While a video is already fullscreen, a second request is refused at once through its own
        // callback, and the first callback is untouched.
        chrome.onShowCustomView(new View(activity), second);
        verify(second).onCustomViewHidden();
        verify(callback, never()).onCustomViewHidden();

        // Hiding twice calls the first callback exactly once, so a hide with nothing shown does
        // nothing.
        chrome.onHideCustomView();
        chrome.onHideCustomView();
        verify(callback, times(1)).onCustomViewHidden();
        // Hiding reverses showing: the container leaves the decor view, the WebView is visible
        // again, both flags clear, and orientation is set to portrait.
        assertNull(fullscreen.getParent());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertFalse(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertFalse(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, ((FrameLayout) chrome.getVideoLoadingProgressView()).getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chosenFileReachesThePage() {
        ValueCallback<Uri[]> callback = mock(ValueCallback.class);
        Intent chooser = showChooser(callback, "image/*");
        Uri uri = Uri.parse("content://media/external/images/1");
        // receiveResult routes the result to the activity under the chooser's request code, and
        // the chosen URI reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        verify(callback).onReceiveValue(aryEq(new Uri[]{uri}));

        // A later result with the same code no longer reaches the callback, so each chooser is
        // answered only once.
        activity.onActivityResult(1234, Activity.RESULT_OK, new Intent().setData(uri));
        verifyNoMoreInteractions(callback);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cancelledOrEmptyChoiceGivesNull() {
        ValueCallback<Uri[]> cancelled = mock(ValueCallback.class);
        shadowOf(activity).receiveResult(showChooser(cancelled, ""), Activity.RESULT_CANCELED, null);
        verify(cancelled).onReceiveValue(null);

        ValueCallback<Uri[]> noIntent = mock(ValueCallback.class);
        shadowOf(activity).receiveResult(showChooser(noIntent, "*/*"), Activity.RESULT_OK, null);
        verify(noIntent).onReceiveValue(null);

        ValueCallback<Uri[]> noData = mock(ValueCallback.class);
        shadowOf(activity).receiveResult(showChooser(noData, "*/*"), Activity.RESULT_OK, new Intent());
        verify(noData).onReceiveValue(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void extensionsBecomeMimeTypesAndSeveralTypesAreAllOffered() {
        FileChooserParams params = mock(FileChooserParams.class);
        // Two stubbed answers: the first call sees only .pdf, and the second sees an image pattern
        // plus a .pdf padded with a space.
        when(params.getAcceptTypes()).thenReturn(new String[]{".pdf"}, new String[]{"image/*", " .pdf"});
        chrome.onShowFileChooser(activity.webView, mock(ValueCallback.class), params);
        assertEquals("application/pdf", chosenContent().getType());
        chrome.onShowFileChooser(activity.webView, mock(ValueCallback.class), params);
        Intent content = chosenContent();
        assertEquals("*/*", content.getType());
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    private Intent chosenContent() {
        // The started intent is a chooser that wraps the real GET_CONTENT request in EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Opens the chooser for acceptType, checks the GET_CONTENT request it starts and returns it. */
    private Intent showChooser(ValueCallback<Uri[]> callback, String acceptType) {
        FileChooserParams params = mock(FileChooserParams.class);
        when(params.getAcceptTypes()).thenReturn(new String[]{acceptType});
        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 1234 is also the code that chosenFileReachesThePage passes straight to onActivityResult.
        assertEquals(1234, started.requestCode);
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals(acceptType.isEmpty() ? "*/*" : acceptType, content.getType());
        // Returns the outer chooser intent, because receiveResult matches a result to the intent
        // that was started.
        return started.intent;
    }

    private boolean hasFlag(int flag) {
        // Tests one bit of the window's current layout flags.
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }
}
