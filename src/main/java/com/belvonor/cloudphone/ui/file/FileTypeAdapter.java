package com.belvonor.cloudphone.ui.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;

/**
 * The kinds of files to browse (R.array.file_types; the position is the kind ScanFileManager and
 * FileListActivity take), one of them selected.
 */
public class FileTypeAdapter extends RecyclerView.Adapter<FileTypeAdapter.Holder> {

    private FileInfoAdapterInterface.OnItemClickListener listener;
    private int currentSelectType = 0;
    private String[] types = new String[0];

    public void setOnItemClickListener(FileInfoAdapterInterface.OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelectType() {
        return currentSelectType;
    }

    public void setCurrentType(int type) {
        currentSelectType = type;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        types = recyclerView.getResources().getStringArray(R.array.file_types);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(types[position]);
        holder.name.setTextColor(holder.name.getResources().getColor(position == currentSelectType
                ? R.color.click_text_ro_bg_orange : R.color.apk_transmission_list_text));
        holder.name.setBackgroundResource(position == currentSelectType ? R.drawable.tv_border_bottom : 0);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = (TextView) view;
        }
    }
}
