package com.we.sdk.core.internal.adbase;

import android.widget.PopupWindow;

/**
 * Places the Unity banner popup. A position code is row * 3 + column:
 * rows 0 top, 1 center, 2 bottom; columns 0 left, 1 center, 2 right.
 * x and y are offsets for showAsDropDown on the activity's root view, so y counts from its bottom.
 */
class PopupLayoutHelper {

    static void setWindowLayoutType(PopupWindow popupWindow, int type) {
        popupWindow.setWindowLayoutType(type);
    }

    static int getPositionX(int positionCode, int popupWidth, int anchorWidth) {
        return place(positionCode % 3, popupWidth, anchorWidth);
    }

    static int getPositionY(int positionCode, int popupHeight, int anchorHeight) {
        return place(positionCode / 3, popupHeight, anchorHeight) - anchorHeight;
    }

    private static int place(int slot, int size, int space) {
        switch (slot) {
            case 1:
                return (space - size) / 2;
            case 2:
                return space - size;
            default:
                return 0;
        }
    }
}
