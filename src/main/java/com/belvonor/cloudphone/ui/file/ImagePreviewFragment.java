package com.belvonor.cloudphone.ui.file;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvonor.cloudphone.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows the selected picture full size, with its place among the listed pictures.
 */
public class ImagePreviewFragment extends Fragment {

    private final Context context;
    private final String path;
    private final List<FileInfo> fileInfos;

    public ImagePreviewFragment(Context context, String path, List<FileInfo> fileInfos) {
        this.context = context;
        this.path = path;
        this.fileInfos = fileInfos;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        Glide.with(context).load(path).into((ImageView) view.findViewById(R.id.preview_image));
        int index = 0;
        while (index < fileInfos.size() && !fileInfos.get(index).filePath.equals(path)) {
            index++;
        }
        ((TextView) view.findViewById(R.id.preview_index)).setText((index + 1) + "/" + fileInfos.size());
        return view;
    }
}
