/*
 * A WebView that loads a titled HTML page and puts a close label on it. The caller adds the
 * returned view to its layout, and a tap on the label takes the view out of whatever parent holds
 * it.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class PrivacyWebView extends WebView {
    public PrivacyWebView(Context context) {
        super(context);
    }

    // shows the page `name` with `content` (text or HTML) over the game, with a control that closes it
    public View loadTemp(String name, String content) {
        // Only the name is HTML-escaped; content is inserted as it is, so it may carry markup. A
        // name like "a<b" shows as text, not as a tag.
        String title = TextUtils.htmlEncode(name);
        loadDataWithBaseURL(null, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + content + "</body></html>", "text/html", "UTF-8", null);
        TextView close = new TextView(getContext());
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> {
            // Once the page has been removed its parent is null, so a second tap does nothing.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
        // WebView extends AbsoluteLayout, so these params pin the label at x 0, y 0, over the
        // page's top-left corner.
        addView(close, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        return this;
    }
}
