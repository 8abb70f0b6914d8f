/*
 * Shows a list of AppInfo transfer records in a RecyclerView and switches between an
 * in-progress/failed view (type 1) and a completed view (any other type), where status 3 marks
 * completion. Every item stays in the adapter; filtering works by setting each row's root layout
 * to GONE, so getItemCount also counts hidden rows. onBindViewHolder looks up the row's views,
 * lets the holder render them by status, and then wires the cancel/delete and re-upload buttons to
 * the shared listener. updateView patches the progress of one attached row in place, without a
 * full rebind.
 */
package com.belvonor.cloudphone.ui.file.tree;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.db.entity.AppInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransferInfoListAdapter extends RecyclerView.Adapter<TransferInfoListAdapter.AppInfoHolder> {

    private static final String TAG = "TransferInfoListAdapter";
    /**
     * Holds the last holder created by onCreateViewHolder; onBindViewHolder's parameter of the
     * same name shadows it.
     */
    AppInfoHolder holder;
    private List<AppInfo> list = new ArrayList<>();
    /**
     * 1 shows rows whose status is not 3; any other value shows only rows with status 3.
     */
    private int type = 1;

    OnCloseButtonClickListener listener;

    public TransferInfoListAdapter(List<AppInfo> list) {
        this.list = list;
    }

    /**
     * Returns whether the selected mode has at least one row to show: for type 1 any status other
     * than 3, otherwise any status 3. An empty list gives false in both modes.
     */
    public boolean setType(int type) {
        this.type = type;
        notifyDataSetChanged();
        boolean flag;
        if (type == 1) {
            flag = false;
            for (AppInfo i : list) {
                if (i.status != 3) {
                    flag = true;
                    break;
                }
            }
        } else {
            flag = false;
            for (AppInfo i : list) {
                if (i.status == 3) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public int getType() {
        return type;
    }

    public void setListener(OnCloseButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference as is, so later edits to that list appear on screen only
     * after another notify call.
     */
    public void setList(List<AppInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public AppInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tran_info_item, parent, false);
        holder = new AppInfoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AppInfoHolder holder, int position) {
        AppInfo dInfo = list.get(position);
        // Views are looked up again on every bind, and setInfo depends on these assignments having
        // run first.
        holder.appname = holder.itemView.findViewById(R.id.tran_app_name);
        holder.appsize = holder.itemView.findViewById(R.id.tran_app_size);
        holder.progressLl = holder.itemView.findViewById(R.id.progress_ll);
        holder.progressBar = holder.itemView.findViewById(R.id.tran_progress);
        holder.progressText = holder.itemView.findViewById(R.id.progress_text);
        holder.resetUploadIv = holder.itemView.findViewById(R.id.reset_upload_iv);
        holder.text_transfer = holder.itemView.findViewById(R.id.text_transfer);
        holder.image_icon = holder.itemView.findViewById(R.id.tran_image_icon);
        holder.clear = holder.itemView.findViewById(R.id.clear_item);
        holder.rootLayout = holder.itemView.findViewById(R.id.rl_root);
        holder.setInfo(dInfo);
        if (type == 1) { // 隐藏上传完成的列表
            if (dInfo.status == 3) {
                holder.rootLayout.setVisibility(View.GONE);
            } else {
                holder.rootLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Any mode other than 1 inverts the rule, so only completed rows stay visible.
            if (dInfo.status == 3) {
                holder.rootLayout.setVisibility(View.VISIBLE);
            } else {
                holder.rootLayout.setVisibility(View.GONE);
            }
        }
        // The listener is read at click time, so one set after binding still receives events; the
        // position passed is the one captured at this bind.
        holder.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onClickClose(position,dInfo);
                }
            }
        });
        holder.resetUploadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onClickReUpload(position,dInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only a row currently attached to gif_transfer is touched; a detached row yields null, is
     * skipped and shows its progress at the next bind. The bar uses the progress argument, but the
     * text uses info.progress from the list.
     */
    public void updateView(int position, RecyclerView gif_transfer, double progress) {
        RecyclerView.ViewHolder viewHolder = gif_transfer.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof AppInfoHolder) {
            AppInfoHolder holder = (AppInfoHolder) viewHolder;
            holder.progressBar.setProgress((int) progress);
            AppInfo info = list.get(position);
            double s = info.progress / 100.0 * info.appSize;
            // ROUND_DOWN truncates to two decimals, and doubleValue drops trailing zeros: progress
            // 50 with appSize 7 gives 0.5 × 7 = 3.5, shown as "3.5MB".
            BigDecimal bigDecimal = new BigDecimal(s).setScale(2, BigDecimal.ROUND_DOWN);
            holder.progressText.setText(bigDecimal.doubleValue() + "MB");
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes whenever rows shift.
        return position;
    }

    public class AppInfoHolder extends RecyclerView.ViewHolder {
        View view;
        TextView appname;
        TextView appsize;
        TextView clear;
        LinearLayout progressLl;
        ProgressBar progressBar;
        TextView progressText;
        ImageView image_icon;
        TextView text_transfer;
        TextView resetUploadIv;
        RelativeLayout rootLayout;

        public AppInfoHolder(@NonNull View view) {
            super(view);
            this.view = view;
        }

        /**
         * Statuses 0 and 1 show the progress bar and a cancel button. Status 2 shows red failure
         * text with delete and re-upload buttons. Status 3 shows the completion time in grey with
         * no buttons. Any other status is only logged, which leaves the views as the recycled row
         * last set them.
         */
        public void setInfo(AppInfo info) {

            appname.setText(info.appName);
            appsize.setText(info.appSize + "MB");
            image_icon.setImageDrawable(info.image);
            if(info.status==1 || info.status==0) {
                clear.setVisibility(View.VISIBLE);
                progressLl.setVisibility(View.VISIBLE);
                resetUploadIv.setVisibility(View.GONE);
                text_transfer.setVisibility(View.GONE);
                clear.setText("取消");
                progressBar.setProgress((int) info.progress);
                double s = info.progress / 100.0 * info.appSize;
                BigDecimal bigDecimal = new BigDecimal(s).setScale(2, BigDecimal.ROUND_DOWN);
                progressText.setText(bigDecimal.doubleValue() + "MB");
            } else if(info.status==2) {
                clear.setVisibility(View.VISIBLE);
                progressLl.setVisibility(View.GONE);
                text_transfer.setVisibility(View.VISIBLE);
                resetUploadIv.setVisibility(View.VISIBLE);
                clear.setText("删除");
                text_transfer.setText("上传失败");
                text_transfer.setTextColor(Color.RED);
            } else if(info.status==3) {
                resetUploadIv.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
                progressLl.setVisibility(View.GONE);
                resetUploadIv.setVisibility(View.GONE);
                text_transfer.setVisibility(View.VISIBLE);
                // Builds a new formatter on each bind; the pattern gives minute precision.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                text_transfer.setText(simpleDateFormat.format(info.time));
                text_transfer.setTextColor(Color.parseColor("#9F9F9F"));
            } else{
                Log.e(TAG, "setInfo: 未知状态："+info.status );
            }
        }
    }

    /**
     * Each callback receives both the bound position and the item, so callers can act on either
     * one.
     */
    public interface OnCloseButtonClickListener {
        void onClickClose(int position, AppInfo dInfo);
        void onClickReUpload(int position, AppInfo dInfo);
    }

}
