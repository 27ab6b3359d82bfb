/*
 * Lets a child layout keep vertical drags away from a horizontally scrolling parent. On each press
 * it records the down point. On each move, if the vertical distance from that point exceeds the
 * horizontal one, it asks the parent chain to stop intercepting. On up or cancel it lifts that
 * request, and every event is still dispatched normally.
 */
package tv.amm.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LayoutAtViewPager2 extends LinearLayout {

    /**
     * Down-point coordinates, reused by every move of the same gesture.
     */
    private int startX, startY;

    public LayoutAtViewPager2(Context context) {
        super(context);
    }

    public LayoutAtViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutAtViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                // 得到活动位移
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();

                // Y轴上的位移大的话,让父控件不拦截触摸事件
                int distanceX = Math.abs(endX - startX);
                int distanceY = Math.abs(endY - startY);
                // Ties go to the parent: a move of 10 px across and 10 px down keeps interception
                // allowed, while 10 across and 25 down disallows it for the rest of the gesture.
                if (distanceY > distanceX) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
