package com.mxn.soul.flowingDrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for FlowingDrawer of com.mxn.soul:flowingdrawer-core, which no registry serves: a drawer
 * layout whose first child is the content view and whose second child is the menu view. The menu
 * starts hidden; openMenu shows it over the content and closeMenu hides it again (at once: the
 * library's flowing animation is not reproduced, so animate is accepted and ignored).
 */
public class FlowingDrawer extends FrameLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setMenuVisible(false);
    }

    public void openMenu(boolean animate) {
        setMenuVisible(true);
    }

    public void closeMenu(boolean animate) {
        setMenuVisible(false);
    }

    private void setMenuVisible(boolean visible) {
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
