// Stand-in for XPopup, written for this app: the options an XPopup.Builder collects for one popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public View atView;
    public boolean hasShadowBg = true;
    public SimpleCallback callback;
    public PopupPosition position;
    public boolean clickThrough;
    public boolean moveUpToKeyboard = true;
    public boolean enableDrag = true;
    public int offsetX;
    public boolean dismissOnTouchOutside = true;
}
