/*
 * Shows ClipboardInfo entries as rows with their text, a delete icon and a lock toggle, and
 * forwards taps to an OnItemClickEvent callback by position. The list passed to the constructor or
 * to setClipboardInfos is held by reference and returned as is by getClipboardInfos, so the owner
 * and the adapter share one list. Toggling a lock changes the entry in place before the callback
 * runs, then rebinds all rows.
 */
package com.belvonor.cloudphone.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.ClipboardInfo;

import java.util.ArrayList;

public class ClipBoardAdapter extends RecyclerView.Adapter<ClipBoardAdapter.ClipBoardViewHolder>{

    private Context context;
    private ArrayList<ClipboardInfo> clipboardInfos;
    private OnItemClickEvent onItemClickEvent;

    @Override
    public ClipBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.popup_clipboard_item, parent, false);
        return new ClipBoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClipBoardViewHolder holder, int position) {
        ClipboardInfo clipboardInfo = clipboardInfos.get(position);
        holder.tvClipContent.setText(clipboardInfo.getContent());
        // A locked entry gets the clipboard_off_lock image and shows ivShowLock; an unlocked one
        // gets clipboard_on_lock and hides ivShowLock while keeping its space.
        holder.ivLock.setImageResource(clipboardInfo.isLock() ? R.mipmap.clipboard_off_lock : R.mipmap.clipboard_on_lock);
        holder.ivShowLock.setVisibility(clipboardInfo.isLock() ? View.VISIBLE : View.INVISIBLE);

        // The position is captured at bind time; each change made through this adapter calls
        // notifyDataSetChanged, which rebinds the rows and captures fresh positions. The callback
        // is called directly, so it must be non-null.
        holder.tvClipContent.setOnClickListener(view -> {
            onItemClickEvent.onClickContent(position);
        });

        holder.ivDelete.setOnClickListener(view -> {
            onItemClickEvent.onClickDelete(position);
        });

        holder.ivLock.setOnClickListener(view -> {
            // The flag is flipped before onClickLock, so the callback already sees the new state.
            clipboardInfo.setLock(!clipboardInfo.isLock());
            onItemClickEvent.onClickLock(position);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return clipboardInfos.size();
    }

    class ClipBoardViewHolder extends RecyclerView.ViewHolder{

        public TextView tvClipContent;
        public ImageView ivDelete, ivLock, ivShowLock;

        public ClipBoardViewHolder(View itemView) {
            super(itemView);
            tvClipContent = itemView.findViewById(R.id.clipboard_item_tv);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivLock = itemView.findViewById(R.id.iv_lock);
            ivShowLock = itemView.findViewById(R.id.iv_show_lock);
        }
    }

    public interface OnItemClickEvent {
        void onClickContent(int position);
        void onClickDelete(int position);
        void onClickLock(int position);
    }

    public ClipBoardAdapter(Context context, ArrayList<ClipboardInfo> clipboardInfos, OnItemClickEvent onItemClickEvent) {
        this.context = context;
        this.clipboardInfos = clipboardInfos;
        this.onItemClickEvent = onItemClickEvent;
    }

    public ArrayList<ClipboardInfo> getClipboardInfos() {
        return clipboardInfos;
    }

    public void setClipboardInfos(ArrayList<ClipboardInfo> clipboardInfos) {
        this.clipboardInfos = clipboardInfos;
        notifyDataSetChanged();
    }
}
