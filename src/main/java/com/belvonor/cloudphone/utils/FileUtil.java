package com.belvonor.cloudphone.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * File helpers: paths, types, MD5, deletion, and the upload of a file to the file server through
 * PhoneService (uploadFile for any file, uploadApkFile for an app), with progress and result
 * reported on the main thread.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnUploadListener {
        void onUploadSuccess(String downloadLink, UploadResponse response);

        void onUploadFail();

        /** The file could not be read. */
        void onCutError(IOException e);

        /** Percent sent, 0 to 100. */
        void onUploadProgress(double progress);
    }

    public interface OnRequestListener {
        void onRequestSuccess();
    }

    /**
     * Uploads the file and calls the listener once it is stored.
     */
    public static DefaultDisposablePoolImpl uploadFile(Context context, String path, OnRequestListener listener) {
        return uploadFile(context, path, new OnUploadListener() {
            @Override
            public void onUploadSuccess(String downloadLink, UploadResponse response) {
                listener.onRequestSuccess();
            }

            @Override
            public void onUploadFail() {
                LogUtils.eTag(TAG, "upload failed: " + path);
            }

            @Override
            public void onCutError(IOException e) {
                LogUtils.eTag(TAG, "read failed: " + path);
            }

            @Override
            public void onUploadProgress(double progress) {
            }
        });
    }

    public static DefaultDisposablePoolImpl uploadFile(Context context, String path, OnUploadListener listener) {
        return uploadFile(context, null, path, listener);
    }

    /**
     * Uploads an app whose MD5 the caller has already taken; with no MD5, any file.
     */
    public static DefaultDisposablePoolImpl uploadFile(Context context, String apkMd5, String path, OnUploadListener listener) {
        DefaultDisposablePoolImpl pool = new DefaultDisposablePoolImpl();
        File file = new File(path);
        String md5 = apkMd5 != null ? apkMd5 : getFileMD5(file);
        if (!file.canRead() || TextUtils.isEmpty(md5)) {
            listener.onCutError(new IOException("cannot read " + path));
            return pool;
        }
        Token token = PreferenceUtil.getPrefToken(context);
        if (token == null) {
            listener.onUploadFail();
            return pool;
        }
        RequestBody body = new ProgressBody(file, listener);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        PhoneService service = ApiClient.getClient().create(PhoneService.class);
        String uuid = UUID.randomUUID().toString();
        int type = isImage(file.getName()) ? 1 : isVideo(file.getName()) ? 2 : 3;
        pool.addDisposable((apkMd5 != null
                ? service.uploadApkFile(token.getJWT(), md5, file.length(), type, uuid, file.getName(), part)
                : service.uploadFile(token.getJWT(), md5, file.length(), type, uuid, file.getName(), part))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    UploadResponse res = response.body();
                    if (response.isSuccessful() && res != null) {
                        listener.onUploadSuccess(res.getDownloadLink(), res);
                    } else {
                        LogUtils.eTag(TAG, "upload response " + response.code());
                        listener.onUploadFail();
                    }
                }, e -> {
                    LogUtils.eTag(TAG, "upload error " + e);
                    listener.onUploadFail();
                }));
        return pool;
    }

    /** Streams the file in chunks and reports the share sent. */
    private static class ProgressBody extends RequestBody {
        private final File file;
        private final OnUploadListener listener;

        ProgressBody(File file, OnUploadListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            String type = getContentType(file.getName());
            return MediaType.parse(type == null ? "application/octet-stream" : type);
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long sent = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    sink.write(buf, 0, n);
                    sent += n;
                    double percent = total == 0 ? 100 : sent * 100.0 / total;
                    MAIN.post(() -> listener.onUploadProgress(percent));
                }
            }
        }
    }

    /**
     * Where the Baidu OCR camera saves the picture of the given kind.
     */
    public static File getSaveFile(Context context, int type) {
        return new File(context.getFilesDir(), "pic_" + type + ".jpg");
    }

    public static byte[] readFileByBytes(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
        }
        return data;
    }

    /**
     * A file path for the uri: file uris give their path, media uris their stored path, other
     * content is copied into the cache folder.
     */
    public static String getPathForUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "upload_" + System.currentTimeMillis();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && !TextUtils.isEmpty(c.getString(data)) && new File(c.getString(data)).canRead()) {
                    return c.getString(data);
                }
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && !TextUtils.isEmpty(c.getString(display))) {
                    String shown = new File(c.getString(display)).getName();
                    if (!TextUtils.isEmpty(shown) && !".".equals(shown) && !"..".equals(shown)) {
                        name = shown;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getPathForUri query: " + e);
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            LogUtils.eTag(TAG, "getPathForUri copy: " + e);
            return null;
        }
    }

    /** The MIME type by the file's name, or null. */
    public static String getContentType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName.toLowerCase(Locale.ROOT));
    }

    public static boolean isImage(String fileName) {
        String type = getContentType(fileName);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideo(String fileName) {
        String type = getContentType(fileName);
        return type != null && type.startsWith("video/");
    }

    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            return bytesToHexString(digest.digest());
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getFileMD5: " + e);
            return null;
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isDirectory() ? deleteDirectory(path) : file.delete();
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }
}
