/*
 * Handles the WebView's browser-chrome events: JavaScript alerts become toasts, fullscreen video
 * moves into a container on the window's decor view, and file inputs open the system content
 * picker. The file chooser spans several calls. onShowFileChooser saves the WebView's callback and
 * the accept types in fields and launches the picker with request code 1234. The hosting activity
 * forwards its onActivityResult here, so that the callback receives the chosen Uri or null.
 * customView, customViewCallback and fullscreenContainer are set together by onShowCustomView and
 * cleared by onHideCustomView.
 */
package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ofcms.ofcms_demo.MyWebView;

import java.util.ArrayList;
import java.util.List;

public class WebChromeClientImpl extends WebChromeClient {
    /**
     * One shared MATCH_PARENT parameter object sizes both the video view inside the fullscreen
     * container and that container inside the decor view.
     */
    public static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public final DebugLogger logger = new DebugLogger();
    public Activity activity;
    public Context context;
    public FullscreenContainer fullscreenContainer;
    public View customView;
    public CustomViewCallback customViewCallback;
    public RelativeLayout container;
    public MyWebView webView;
    public Window window;
    public String tag = "ofcms_debug";

    public String acceptType;
    public String[] acceptTypes;
    public ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientImpl(Activity activity, MyWebView webView, RelativeLayout container) {
        this.activity = activity;
        this.webView = webView;
        this.container = container;
        this.context = activity.getApplicationContext();
        this.window = this.activity.getWindow();


    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // Confirming at once releases the page script waiting on alert(), and returning true stops
        // WebView from showing its own dialog.
        result.confirm();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        container.setBackgroundColor(Color.BLACK);
        // Only one custom view is shown at a time. A second request is dismissed immediately
        // through its own callback, and the current view stays in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // INVISIBLE rather than GONE keeps the WebView's layout while the video covers the window.
        webView.setVisibility(View.INVISIBLE);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(context);
        fullscreenContainer.addView(view, fullscreenParams);
        // The decor view puts the video above the whole activity layout, and onHideCustomView
        // removes this same container.
        decor.addView(fullscreenContainer, fullscreenParams);
        customView = view;
        customViewCallback = callback;
    }


    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        // A value of 0 under the FLAG_FULLSCREEN mask clears only that flag, which undoes the
        // fullscreen flag set in onShowCustomView.
        activity.getWindow().setFlags(
                0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Jump quietly from landscape to portrait
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        container.setBackground(null);
        fullscreenContainer = null;
        customView = null;
        // The saved callback tells WebView that the custom view is gone. customView is already
        // null by this point, so the next onShowCustomView is accepted.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is kept so that onActivityResult can later pass it the picked Uri or null.
        this.filePathCallback = filePathCallback;
        // 文件类型处理，目前适用于Android5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 文件类型
            // Extensions such as ".pdf" become MIME types, and unknown ones are dropped.
            List<String> types = new ArrayList<>();
            // Example: accept types [".jpg", "image/jpeg", " "] produce image/jpeg from the
            // extension. The second image/jpeg is dropped as a duplicate, and the trimmed blank is
            // dropped as empty. One type remains, so acceptType becomes image/jpeg.
            for (String type : fileChooserParams.getAcceptTypes()) {
                type = type.trim();
                if (type.startsWith(".")) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1));
                }
                if (type != null && !type.isEmpty() && !types.contains(type)) {
                    types.add(type);
                }
            }
            acceptTypes = types.toArray(new String[0]);
            // Several types are offered through EXTRA_MIME_TYPES under "*/*".
            acceptType = types.size() == 1 ? types.get(0) : "";
        }
        logger.trace("InputFileHandle");
        openFileChooserImplForAndroid();
        return true;
    }

    private void openFileChooserImplForAndroid() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        String fileType = !acceptType.equals("") ? acceptType : "*/*";
        i.setType(fileType);
        if (acceptTypes.length > 1) {
            i.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
        }
        //上面选择文件类型和文件

        activity.startActivityForResult(Intent.createChooser(i, "Chooser"),
                1234);
    }

    @SuppressWarnings("unused")
    protected boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Results are handled only for the picker's request code 1234, and only while a callback
        // is pending. Setting the callback to null at the end turns any later result with that
        // code into a no-op.
        if (requestCode == 1234 && filePathCallback != null) {
            logger.trace("返回调用方法--chooseAbove > 21");
            logger.trace(String.valueOf(resultCode));
            if (Activity.RESULT_OK == resultCode) {
                logger.trace("RESULT_OK");
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(null);
                activity.sendBroadcast(scanIntent);
                if (null == intent) {
                    logger.trace("RESULT_NO_OK");
                    Toast.makeText(context, "自定义结果：" + intent, Toast.LENGTH_SHORT).show();
                }
                Uri uri = null;
                Uri[] uris = null;
                // Only the single Uri from getData is passed on. A null intent or null data, like
                // a cancelled picker, answers the callback with null so the page's file input is
                // released.
                if (intent != null) {
                    uri = intent.getData();
                    if (uri != null) {
                        uris = new Uri[]{uri};
                        if (null != uris) {
                            for (Uri uri1 : uris) {
                                Log.e(tag, "系统返回URI：" + uri1.toString());
                            }
                        }
                        filePathCallback.onReceiveValue(uris);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                } else {
                    filePathCallback.onReceiveValue(null);
                }

            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        }
        return false;

    }

    @SuppressWarnings("unused")
    protected void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case 3301:
                // 3301 matches the camera and storage request made in WebViewActivity.onCreate.
                // When the first result is granted, both permissions are requested again only if
                // neither is granted yet. A denial is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3301);
                    }
                } else {
                    //用户不同意，向用户展示该权限作用
                    Log.e(tag, "请求权限被拒绝");
                }
                break;
            default:
                break;
        }
    }
}
