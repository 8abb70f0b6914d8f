package com.belvonor.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belvonor.cloudphone.data.ClipboardInfo;
import com.belvonor.cloudphone.ui.widget.ClipBoardAdapter;
import com.belvonor.cloudphone.ui.widget.ClipboardPopupWindow;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The clear-all confirm popup: confirm runs its listener, cancel does not. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPopupWindowTest {

    @Test
    public void confirmClearsUnlockedEntriesAndCancelKeepsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ClipboardInfo> list = ClipboardUtils.getClipboardInfos();
        list.clear();
        list.add(new ClipboardInfo("kept", true, 1));
        list.add(new ClipboardInfo("gone", false, 2));
        PreferenceUtil.putCutString(activity, list);
        ClipboardPopupWindow popup = new ClipboardPopupWindow(activity, new ClipBoardAdapter(activity, list, null));
        View deleteAll = popup.getContentView().findViewById(R.id.clipboard_all_delete);

        deleteAll.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StartTestSupport.tapInDialog(activity.getString(R.string.confirm));
        assertEquals(1, ClipboardUtils.getClipboardInfos().size());
        assertEquals("kept", PreferenceUtil.getCutString(activity).get(0).getContent());
        assertEquals(activity.getString(R.string.clipboard_title_count, 1),
                ((TextView) popup.getContentView().findViewById(R.id.clipboard_title_count)).getText().toString());
        assertEquals(activity.getString(R.string.clipboard_toast_remove_all_lock), ShadowToast.getTextOfLatestToast());

        list.add(new ClipboardInfo("stays", false, 3));
        deleteAll.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StartTestSupport.tapInDialog(activity.getString(R.string.cancel));
        assertFalse(dialog.isShowing());
        assertEquals(2, ClipboardUtils.getClipboardInfos().size());
    }
}
