package com.belvonor.cloudphone.baidu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The floating menu icon over the cloud phone's screen; ProFloatMenuView listens to its clicks.
 */
public class FloatingBarView extends AppCompatImageView {
    public FloatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
