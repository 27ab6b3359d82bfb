// Stand-in for XPopup, written for this app: a popup placed left or right of the view given to atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lxj.xpopup.enums.PopupPosition;

public class HorizontalAttachPopupView extends BasePopupView {
    public HorizontalAttachPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(Window window) {
        View anchor = popupInfo.atView;
        if (anchor == null) {
            super.placeWindow(window);
            return;
        }
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int width = getMeasuredWidth();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        PopupPosition position = popupInfo.position;
        if (position == null) {
            position = loc[0] + anchor.getWidth() + width <= screenWidth ? PopupPosition.Right : PopupPosition.Left;
        }
        int x = position == PopupPosition.Left ? loc[0] - width : loc[0] + anchor.getWidth();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = Math.max(0, x + popupInfo.offsetX);
        lp.y = Math.max(0, loc[1] + (anchor.getHeight() - getMeasuredHeight()) / 2);
        window.setAttributes(lp);
    }
}
