// Stand-in for the Mimo ad SDK's layout that records touches on a native ad; here a plain RelativeLayout.
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class EventRecordRelativeLayout extends RelativeLayout {
    public EventRecordRelativeLayout(Context context) {
        super(context);
    }
}
