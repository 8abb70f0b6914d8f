package com.belvonor.cloudphone.ui.file;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a list stop on whole items after a fling.
 */
public class PagingScrollHelper {
    public void setUpRecycleView(RecyclerView recyclerView) {
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }
}
