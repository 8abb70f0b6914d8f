/*
 * Shows a list of cloud files as rows with a type icon and a name, and keeps one row highlighted
 * as the current selection. Tapping a row's layout calls setSelectItem with that row's position,
 * which stores the new index and asks RecyclerView to redraw both the previous and the new row.
 * onBindViewHolder then compares each position with selectItem to pick the row background. The
 * icon is chosen from the extension of the file's server URL, not from fileName.
 */
package com.belvonor.cloudphone.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.CloudFile;

import java.util.ArrayList;
import java.util.Locale;

public class CloudFileAdapter extends RecyclerView.Adapter<CloudFileAdapter.ViewHolder> {

  private ArrayList<CloudFile> arrayList = new ArrayList<>();
  private OnClickListener clickListener;
  /**
   * Index of the highlighted row; -1 means no row is highlighted. Callers read it back through
   * getSelectItem.
   */
  private int selectItem = -1;

  public CloudFileAdapter(ArrayList<CloudFile> arrayList, OnClickListener clickListener) {
    this.arrayList = arrayList;
    this.clickListener = clickListener;
  }

  public int getSelectItem() {
    return selectItem;
  }

  public void setSelectItem(int selectItem) {
    // Keeps the old index so the row losing the highlight is rebound as well as the row gaining
    // it; redrawing only the new row would leave the old one highlighted.
    int oldSelected = this.selectItem;
    this.selectItem = selectItem;
    notifyItemChanged(oldSelected);
    notifyItemChanged(selectItem);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_files, parent,
        false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    CloudFile cloudFile = arrayList.get(position);
    // Takes everything from the last dot of the URL and lower-cases it, so "clip.MP4" yields
    // ".mp4" and lands in the video branch below.
    String namePostfix = cloudFile.fileserverUrl.substring(
            cloudFile.fileserverUrl.lastIndexOf(".")).toLowerCase(Locale.ROOT);
    // The branches are tested in order with substring checks, and the first match wins; ".rmvb"
    // already matches on "rm" here. Any suffix that matches none of them falls through to the
    // document icon.
    if(namePostfix.contains("mp4") || namePostfix.contains("flv")
        || namePostfix.contains("avi") || namePostfix.contains("rm")
        || namePostfix.contains("mov") || namePostfix.contains("rmvb")){
      holder.icon.setImageResource(R.mipmap.icon_file_video);
    } else if (namePostfix.contains("png") || namePostfix.contains("jpeg")
        || namePostfix.contains("jpg") ||  namePostfix.contains("bmp")){
      holder.icon.setImageResource(R.mipmap.icon_file_picture);
    } else if (namePostfix.contains("apk")) {
      holder.icon.setImageResource(R.mipmap.icon_file_apk);
    } else {
      holder.icon.setImageResource(R.mipmap.icon_file_document);
    }

    holder.nameTv.setText(cloudFile.fileName);
    if (position == selectItem) {
      holder.selectView.setBackgroundResource(R.mipmap.shape_phone_list_selected);
    } else {
      holder.selectView.setBackgroundResource(R.drawable.shape_apk_unselected);
    }
    // The listener captures the position from this bind and only moves the highlight.
    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setSelectItem(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return arrayList.size();
  }

  public interface OnClickListener {
    void onItemClick(int position);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView nameTv;
    View selectView;
    LinearLayout linearLayout;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.file_icon);
      nameTv = itemView.findViewById(R.id.file_name);
      selectView = itemView.findViewById(R.id.select_item);
      linearLayout = itemView.findViewById(R.id.list_item);
    }
  }
}
