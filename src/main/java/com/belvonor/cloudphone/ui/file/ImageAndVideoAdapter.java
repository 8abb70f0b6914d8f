package com.belvonor.cloudphone.ui.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of picture or video thumbnails with one selection mark each.
 */
public class ImageAndVideoAdapter extends RecyclerView.Adapter<ImageAndVideoAdapter.Holder> implements FileInfoAdapterInterface {

    private final Context context;
    private List<FileInfo> fileInfos = new ArrayList<>();
    private OnItemClickListener listener;
    private int currentSelectItem = -1;

    public ImageAndVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setFileInfos(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelectItem() {
        return currentSelectItem;
    }

    public void setCurrentSelectItem(int currentSelectItem) {
        this.currentSelectItem = currentSelectItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileInfo info = fileInfos.get(position);
        Glide.with(context).load(info.filePath).placeholder(R.mipmap.icon_file_picture).into(holder.image);
        holder.select.setBackgroundResource(info.isSelected ? R.mipmap.shape_phone_list_selected : R.drawable.shape_apk_unselected_white);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileInfos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View select;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image_iv);
            select = view.findViewById(R.id.select_item);
        }
    }
}
