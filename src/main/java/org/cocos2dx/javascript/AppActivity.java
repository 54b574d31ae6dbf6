/*
 * Connects the game's activity to XiaomiSdk. On creation it hands the activity and its frame to
 * XiaomiSdk and then starts the game center with XiaomiSdk.miCommon. Permission results carrying
 * PERMISSION_REQUEST are passed to XiaomiSdk, and each key press is offered to miCommon before the
 * engine sees it.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    // XiaomiSdk.sdkInit's permission request
    static final int PERMISSION_REQUEST = 2021010101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XiaomiSdk.appInit(this, mFrameLayout);
        MiCommplatform.Init(this, XiaomiSdk.miCommon);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are not forwarded, so XiaomiSdk answers only its own
        // request.
        if (requestCode == PERMISSION_REQUEST) {
            XiaomiSdk.onPermissionResult(permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits: when miCommon takes the key, true is returned and the engine's
        // handler never runs.
        return XiaomiSdk.miCommon.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }
}
