/*
 * A FrameLayout measured as a square whose side is taken from the width it is offered.
 */
package com.belvonor.cloudphone.baidu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both sides, so an exact 300px width also gives a 300px
        // height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
