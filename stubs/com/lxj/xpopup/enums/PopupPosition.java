// Stand-in for XPopup, written for this app.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right
}
