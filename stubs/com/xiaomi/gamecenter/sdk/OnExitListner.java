// Stand-in for the Xiaomi game center SDK's exit listener (the SDK spells it so).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
