package com.belvonor.cloudphone.ui.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belvonor.cloudphone.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A grid of picture or video thumbnails with one selection mark each.
 */
public class ImageAndVideoAdapter extends FileAndDirAdapter {

    public ImageAndVideoAdapter(Context context) {
        super(new ArrayList<>(), context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image_video, parent, false));
    }

    @Override
    void bind(Holder holder, FileInfo info) {
        Glide.with(context).load(info.filePath).placeholder(R.mipmap.icon_file_picture).into(holder.icon);
        holder.select.setBackgroundResource(info.isSelected ? R.mipmap.shape_phone_list_selected : R.drawable.shape_apk_unselected_white);
    }
}
