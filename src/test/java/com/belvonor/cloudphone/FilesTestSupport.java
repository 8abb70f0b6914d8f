package com.belvonor.cloudphone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * What the file and app upload tests share: user2 signed in against the API stand-in, and a media
 * store that lists the files a test puts there.
 */
final class FilesTestSupport {

    static void signIn() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        StartTestSupport.signIn("user2");
    }

    /** The device's media store, holding just these files. */
    static void mediaStore(File... files) {
        MediaProvider.files.clear();
        for (File f : files) {
            MediaProvider.files.add(f.getPath());
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    /** Taps row position of a list once it is laid out. */
    static void tapRow(RecyclerView rv, int position) throws Exception {
        StartTestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        StartTestSupport.tap(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    public static class MediaProvider extends ContentProvider {
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA});
            for (String f : files) {
                cursor.addRow(new Object[]{f});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
