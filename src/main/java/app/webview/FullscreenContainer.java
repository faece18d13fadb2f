/*
 * A FrameLayout whose only setup is a black background; it holds a fullscreen video view.
 */
package app.webview;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * 全屏视频的容器，放在 decor view 上，视频后面是黑色
 */
public class FullscreenContainer extends FrameLayout {
    public FullscreenContainer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
