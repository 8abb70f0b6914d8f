package com.belvonor.cloudphone.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.blankj.utilcode.util.LogUtils;

import java.util.Locale;

/**
 * Watches the media store for new images and reports those whose path names a screenshot, once
 * each, while listening.
 */
public class ScreenShotManager {
    private static final String TAG = "ScreenShotManager";
    private final Context mContext;
    private OnScreenShotListener mListener;
    private String mLastPath;
    private boolean isListening;

    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String path = latestImagePath();
            if (path != null && !path.equals(mLastPath) && path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                mLastPath = path;
                LogUtils.iTag(TAG, "onShot: " + path);
                if (mListener != null) {
                    mListener.onShot(path);
                }
            }
        }
    };

    public interface OnScreenShotListener {
        void onShot(String path);
    }

    private ScreenShotManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ScreenShotManager newInstance(Context context) {
        return new ScreenShotManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        if (!isListening) {
            isListening = true;
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        }
    }

    public void stopListen() {
        if (isListening) {
            isListening = false;
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    private String latestImagePath() {
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            LogUtils.eTag(TAG, "latestImagePath: " + e.getMessage());
            return null;
        }
    }
}
