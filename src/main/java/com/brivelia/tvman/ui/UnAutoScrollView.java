/*
 * Horizontal scroll view whose own key scrolling is turned off by overriding executeKeyEvent; key
 * events still reach the children, and the view can still scroll by other means, such as calls
 * from code.
 */
package com.brivelia.tvman.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

/**
 * 不处理按键滚动的HorizontalScrollView。
 */
public class UnAutoScrollView extends HorizontalScrollView {

    public UnAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // 返回false使滚动条无法接收到遥控器事件
        return false;
    }

}
