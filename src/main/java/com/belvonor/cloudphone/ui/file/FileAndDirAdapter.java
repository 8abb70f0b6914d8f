package com.belvonor.cloudphone.ui.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.utils.FileUtil;
import com.blankj.utilcode.util.FileUtils;

import java.util.List;

/**
 * One row per folder or file; a file row shows its size and whether it is selected.
 * ImageAndVideoAdapter shows the same list as a grid of thumbnails.
 */
public class FileAndDirAdapter extends RecyclerView.Adapter<FileAndDirAdapter.Holder> implements FileInfoAdapterInterface {

    private List<FileInfo> fileInfos;
    final Context context;
    private OnItemClickListener listener;
    private int currentSelectItem = -1;

    public FileAndDirAdapter(List<FileInfo> fileInfos, Context context) {
        this.fileInfos = fileInfos;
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
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder, fileInfos.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    void bind(Holder holder, FileInfo info) {
        holder.name.setText(info.name);
        holder.size.setText(info.isDir ? "" : FileUtils.getSize(info.filePath));
        holder.icon.setImageResource(info.isDir ? R.drawable.file_dir_icon
                : FileUtil.isImage(info.name) ? R.mipmap.icon_file_picture
                : FileUtil.isVideo(info.name) ? R.mipmap.icon_file_video
                : info.name.toLowerCase().endsWith(".apk") ? R.mipmap.icon_file_apk : R.mipmap.icon_file_document);
        holder.select.setVisibility(info.isDir ? View.INVISIBLE : View.VISIBLE);
        holder.select.setBackgroundResource(info.isSelected ? R.mipmap.shape_phone_list_selected : R.drawable.shape_apk_unselected);
    }

    @Override
    public int getItemCount() {
        return fileInfos == null ? 0 : fileInfos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final View select;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.file_icon);
            name = view.findViewById(R.id.file_name);
            size = view.findViewById(R.id.file_size);
            select = view.findViewById(R.id.select_item);
        }
    }
}
