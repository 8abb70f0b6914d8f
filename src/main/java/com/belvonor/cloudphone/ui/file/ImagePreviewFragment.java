package com.belvonor.cloudphone.ui.file;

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

    /** The fragment manager recreates the preview through this constructor; it then reads its arguments. */
    public ImagePreviewFragment() {
    }

    public ImagePreviewFragment(String path, List<FileInfo> fileInfos) {
        int index = 0;
        while (index < fileInfos.size() && !fileInfos.get(index).filePath.equals(path)) {
            index++;
        }
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        arguments.putString("place", (index + 1) + "/" + fileInfos.size());
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        Glide.with(this).load(requireArguments().getString("path")).into((ImageView) view.findViewById(R.id.preview_image));
        ((TextView) view.findViewById(R.id.preview_index)).setText(requireArguments().getString("place"));
        return view;
    }
}
