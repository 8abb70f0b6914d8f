package com.belvonor.cloudphone.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.data.ClipboardInfo;

import java.util.ArrayList;

/**
 * The clipboard history: texts copied on this device, newest first, kept in the preferences.
 * getClipboardInfos returns the one list in memory, so a lock toggled on an entry is stored by
 * the next PreferenceUtil.putCutString of that list.
 */
public class ClipboardUtils {

    public interface ClipboardEventInterface {
        void onClipboardChange(ArrayList<ClipboardInfo> list);
    }

    private static ArrayList<ClipboardInfo> clipboardInfos;
    private static ClipboardEventInterface eventInterface;
    private static ClipboardManager clipboardManager;
    private static final ClipboardManager.OnPrimaryClipChangedListener LISTENER =
            () -> getPrimaryClip(PhoneApp.getAppContext());

    public static synchronized ArrayList<ClipboardInfo> getClipboardInfos() {
        if (clipboardInfos == null) {
            clipboardInfos = PreferenceUtil.getCutString(PhoneApp.getAppContext());
        }
        return clipboardInfos;
    }

    public static void setClipboardEventInterface(ClipboardEventInterface clipboardEventInterface) {
        eventInterface = clipboardEventInterface;
    }

    public static void registerClipEvents(Context context) {
        clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(LISTENER);
    }

    public static void unRegisterClipEvents() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(LISTENER);
            clipboardManager = null;
        }
    }

    /**
     * Adds the current clipboard text to the history unless it is already the newest entry.
     */
    public static void getPrimaryClip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        ArrayList<ClipboardInfo> list = getClipboardInfos();
        if (TextUtils.isEmpty(text) || (!list.isEmpty() && text.equals(list.get(0).getContent()))) {
            return;
        }
        list.add(0, new ClipboardInfo(text, false, System.currentTimeMillis()));
        PreferenceUtil.putCutString(context, list);
        if (eventInterface != null) {
            eventInterface.onClipboardChange(list);
        }
    }

    public static void removeString(Context context, int index) {
        ArrayList<ClipboardInfo> list = getClipboardInfos();
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            PreferenceUtil.putCutString(context, list);
        }
    }

    /**
     * Removes every entry that is not locked. Returns true when locked entries were kept.
     */
    public static boolean removeAllString(Context context) {
        ArrayList<ClipboardInfo> list = getClipboardInfos();
        list.removeIf(info -> !info.isLock());
        PreferenceUtil.putCutString(context, list);
        return !list.isEmpty();
    }
}
