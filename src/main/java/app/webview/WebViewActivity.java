/*
 * Single-screen host for the app's WebView. onCreate wires the navigation client, the chrome
 * client, pull-to-refresh and JavaScript, asks for camera and storage permissions, and then loads
 * the home URL from resources. Lifecycle callbacks are passed on to the WebView. Permission and
 * activity results are forwarded to the chrome client, which owns the file chooser and the 3301
 * permission handling. The back key walks the WebView history first; otherwise a second press
 * within two seconds quits.
 */
package app.webview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ofcms.ofcms_demo.MyWebView;
import com.ofcms.ofcms_demo.R;

import java.util.Objects;

public class WebViewActivity extends AppCompatActivity {
    public Context context;
    public MyWebView webView;
    public final DebugLogger logger = new DebugLogger();
    public long lastBackPressTime;
    public AppWebViewClient webViewClient;
    public WebChromeClientImpl chromeClient;

    @SuppressWarnings({"unused", "SameParameterValue"})
    public void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Here context is the activity itself, unlike the two clients, which keep the application
        // context.
        context = this;
        webView = findViewById(R.id.web_view);
        RelativeLayout container = findViewById(R.id.container);
        SwipeRefreshLayout refreshLayout = findViewById(R.id.refresh_layout);
        String url = getString(R.string.home_url);
        // Both clients are built before they are attached, so the JavaScript bridge registered in
        // the AppWebViewClient constructor already exists when loadUrl runs at the end of
        // onCreate.
        webViewClient = new AppWebViewClient(this, webView, url);
        chromeClient = new WebChromeClientImpl(this, webView, container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        refreshLayout.setOnRefreshListener(new RefreshListener(this, refreshLayout));
        refreshLayout.setOnChildScrollUpCallback(new ScrollUpCallback(this));
        // 相机和存储权限，结果由 chromeClient 处理（3301）
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3301);
        }
        webView.loadUrl(url);
    }

    /*
    处理返回键：网页可以后退时返回网页栈1层，
    否则两秒内再按一次退出程序
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            long curTime = System.currentTimeMillis();
            // Example: lastBackPressTime starts at 0, so the first press always shows the toast
            // and records, say, 10000 ms. A press at 11500 ms is 1500 ms later, which is not over
            // 2000, so the activity finishes and the process exits.
            if ((curTime - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = curTime;
            } else {
                this.finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView along with the activity suspends its page processing until onResume
        // resumes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy the WebView is released and must not be used again.
        webView.destroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕方向改变，隐藏/显示 状态栏
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The chrome client sees the result first and acts only on request code 3301.
        chromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 返回onActivityResult，获取选择的文件
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        logger.trace("onActivityResult");
        logger.trace(String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // This fails with NullPointerException if onCreate has not yet created the clients. After
        // it, the chrome client handles request code 1234.
        Objects.requireNonNull(webViewClient);
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }
}
