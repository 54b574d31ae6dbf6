// Stand-in for the Cocos2d-x engine's activity: no GL surface here, only the frame the game's views go into.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    // there is no GL thread here: the task waits its turn on the UI thread's queue
    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
