package com.belvonor.cloudphone.ui.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Finds local files off the main thread: by kind from the media store (0 documents, 1 pictures,
 * 2 music, 3 videos), by name from the media store, or the entries of one folder. The listener is
 * called on the scanning thread.
 */
public class ScanFileManager {

    private static final String TAG = "ScanFileManager";
    private static final ScanFileManager INSTANCE = new ScanFileManager();
    private static final String MIME = MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ?";
    private static final String[][] TYPE_MIMES = {{"text/%", "application/%"}, {"image/%"}, {"audio/%"}, {"video/%"}};

    private final Executor executor = Executors.newSingleThreadExecutor();

    public interface OnScanFinishListener {
        void onScanFinish(List<FileInfo> fileInfos);
    }

    public static ScanFileManager getInstance() {
        return INSTANCE;
    }

    public void startScanFile(ContentResolver resolver, int type, OnScanFinishListener listener) {
        String[] mimes = TYPE_MIMES[type];
        String selection = mimes.length == 1 ? MIME : "(" + MIME + " OR " + MIME + ")";
        executor.execute(() -> listener.onScanFinish(query(resolver, selection, mimes)));
    }

    public void startScanFile(ContentResolver resolver, String text, OnScanFinishListener listener) {
        executor.execute(() -> listener.onScanFinish(query(resolver,
                MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?", new String[]{"%" + text + "%"})));
    }

    /**
     * The folders and files directly in dir, folders first, hidden ones left out.
     */
    public void startScanFile(int type, File dir, OnScanFinishListener listener) {
        executor.execute(() -> {
            List<FileInfo> dirs = new ArrayList<>();
            List<FileInfo> files = new ArrayList<>();
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.isHidden()) {
                        (child.isDirectory() ? dirs : files).add(new FileInfo(child));
                    }
                }
            }
            Collections.sort(dirs, (a, b) -> a.name.compareToIgnoreCase(b.name));
            Collections.sort(files, (a, b) -> a.name.compareToIgnoreCase(b.name));
            dirs.addAll(files);
            LogUtils.iTag(TAG, "scan " + type + " " + dir + ": " + dirs.size());
            listener.onScanFinish(dirs);
        });
    }

    private List<FileInfo> query(ContentResolver resolver, String selection, String[] args) {
        List<FileInfo> result = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, selection, args,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                if (file.isFile()) {
                    result.add(new FileInfo(file));
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "query media store: " + e);
        }
        return result;
    }
}
