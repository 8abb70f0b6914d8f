// Stand-in for Android-PickerView (com.bigkoo.pickerview), a picker library no registry here serves:
// called on confirm with the selected index of each column.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
