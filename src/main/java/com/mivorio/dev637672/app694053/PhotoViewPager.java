/*
 * A ViewPager whose swiping can be switched off by setting scrollLock, which leaves the touches to
 * the current page.
 */
package com.mivorio.dev637672.app694053;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {

    /**
     * While non-null, the pager leaves touches to its page and does not swipe.
     */
    Object scrollLock;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollLock != null) {
            // Returning false keeps the pager from taking over the gesture, so the child page
            // still receives every event.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
