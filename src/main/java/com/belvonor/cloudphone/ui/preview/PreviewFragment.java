package com.belvonor.cloudphone.ui.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.utils.FileUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * Shows a picture or video just taken, with back and upload. The upload goes through FileUtil;
 * its result reaches the OnPreviewListener with the file type: 1 picture, 2 video, 3 other file.
 */
public class PreviewFragment extends Fragment {

    private static final String KEY_PATH = "path";
    private static final String KEY_VIDEO = "is_video";

    public interface OnPreviewListener {
        void onUploadSuccess(int fileType, String downloadUrl, UploadResponse response);

        void onShowTip(String tip);

        void onBack(int fileType);
    }

    private OnPreviewListener listener;
    private ImageView previewIv;
    private TextView progressTv;
    private boolean uploading;

    public static PreviewFragment getInstance(String path, Boolean isVideo) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        args.putBoolean(KEY_VIDEO, Boolean.TRUE.equals(isVideo));
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        this.listener = listener;
    }

    private String path() {
        return requireArguments().getString(KEY_PATH);
    }

    private int fileType() {
        if (requireArguments().getBoolean(KEY_VIDEO)) {
            return 2;
        }
        return FileUtil.isImage(path()) ? 1 : 3;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        previewIv = view.findViewById(R.id.preview_iv);
        progressTv = view.findViewById(R.id.preview_progress_tv);
        view.findViewById(R.id.preview_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack(fileType());
            }
        });
        view.findViewById(R.id.preview_upload).setOnClickListener(v -> upload());
        getLastCutView();
        return view;
    }

    /**
     * Shows the file again, e.g. after a new screenshot replaced it.
     */
    public void getLastCutView() {
        if (previewIv == null) {
            return;
        }
        Bitmap bitmap = fileType() == 2
                ? ThumbnailUtils.createVideoThumbnail(path(), MediaStore.Images.Thumbnails.MINI_KIND)
                : BitmapFactory.decodeFile(path());
        previewIv.setImageBitmap(bitmap);
    }

    private void upload() {
        if (uploading) {
            return;
        }
        uploading = true;
        FileUtil.uploadFile(requireContext(), path(), new FileUtil.OnUploadListener() {
            @Override
            public void onUploadSuccess(String downloadLink, UploadResponse response) {
                uploading = false;
                if (listener != null) {
                    listener.onUploadSuccess(fileType(), downloadLink, response);
                }
            }

            @Override
            public void onUploadFail() {
                fail();
            }

            @Override
            public void onCutError(IOException e) {
                fail();
            }

            @Override
            public void onUploadProgress(double progress) {
                progressTv.setText(String.format(Locale.getDefault(), "%d%%", (int) progress));
            }
        });
    }

    private void fail() {
        uploading = false;
        progressTv.setText("");
        if (listener != null && isAdded()) {
            listener.onShowTip(getString(R.string.upload_failed));
        }
    }
}
