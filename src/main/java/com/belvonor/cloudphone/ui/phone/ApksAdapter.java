/*
 * Shows a list of installed apps, each row with a name, an icon and a selection marker, and
 * reports row taps to an optional listener. Icons are fetched with Glide from the HTTP host URL
 * joined to each item's icon path, and the package name is set as the icon view's tag so that a
 * late icon is not drawn on a recycled row. Selection lives in each item's isSelect field:
 * setSelectApkItem changes it and redraws, and a partial rebind with payload R.id.select_app_v
 * redraws only the marker.
 */
package com.belvonor.cloudphone.ui.phone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.InstalledApkRes;
import com.belvonor.cloudphone.net.BaseHost;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public class ApksAdapter extends RecyclerView.Adapter<ApksAdapter.ApkHolder> {
    /**
     * Holds the very list that setApkData receives, not a copy, so isSelect changes made here are
     * visible in the caller's items. It starts empty, so getItemCount returns 0 before any data
     * arrives.
     */
    private List<InstalledApkRes.InstalledApkInfo> apkData = new ArrayList<>();

    private Context context;
    public ApksAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnSelectAppListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until setListener is called, and row taps are ignored while it is null.
     */
    private OnSelectAppListener listener;

    interface OnSelectAppListener{
        void onSelect(int position, InstalledApkRes.InstalledApkInfo apkInfo);
    }

    /**
     * Must not be null, since getItemCount reads its size; every row is redrawn.
     */
    public void setApkData(List<InstalledApkRes.InstalledApkInfo> dataList) {
        apkData = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ApkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.start_or_close_apk_item, parent, false);
        return new ApkHolder(view);
    }

    @Override
    public void onBindViewHolder(ApkHolder holder, int position) {
        InstalledApkRes.InstalledApkInfo apkInfo = apkData.get(position);
        holder.appName.setText(apkInfo.getAppName());
        final String packageName = apkInfo.getPackageName();
        holder.appIcon.setTag(packageName);
        // 只在图标仍属于同一应用时才设置，避免复用视图时错位
        Glide.with(context)
                .load(BaseHost.getHttpHostUrl() + apkInfo.getIconUrl())
                .placeholder(R.mipmap.load_error_icon)
                .error(R.mipmap.load_error_icon)
                .into(new ImageViewTarget<Drawable>(holder.appIcon){
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        // TextUtils.equals also treats two null strings as equal, so items without
                        // a package name still receive their icon.
                        if (TextUtils.equals((String) view.getTag(), packageName)) {
                            holder.appIcon.setImageDrawable(resource);
                        }
                    }
                });
        holder.selectApp.setBackgroundResource(apkInfo.isSelect ? R.mipmap.apk_selected_icon : R.drawable.shape_apk_unselected);
        // The position is fixed at bind time, but the item is read from apkData again when the tap
        // happens.
        holder.startOrCloseAppLl.setOnClickListener(v-> {
            if (listener != null) {
                listener.onSelect(position, apkData.get(position));
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ApkHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, so it falls back to the two-argument bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and keys other than R.id.select_app_v leave the row
            // unchanged.
            int key = (int) payloads.get(0);
            if (key == R.id.select_app_v) {
                InstalledApkRes.InstalledApkInfo apkInfo = apkData.get(position);
                holder.selectApp.setBackgroundResource(apkInfo.isSelect ? R.mipmap.apk_selected_icon : R.drawable.shape_apk_unselected);
            }
        }
    }


    @Override
    public int getItemCount() {
        return apkData.size();
    }

    //设置选中应用
    public void setSelectApkItem(int position, String apkName) {
        // Position -1 clears every item. Otherwise every selected item is cleared, and the item at
        // the given position is selected only if its app name equals apkName. For example,
        // position 2 with apkName "Maps" while item 2 is named "Camera" leaves no item selected.
        for (int i = 0; i < apkData.size(); i++) {
            InstalledApkRes.InstalledApkInfo info = apkData.get(i);
            if (position == -1) {
                info.isSelect = false;
                notifyDataSetChanged();
            } else {
                if (info.isSelect) {
                    // 取消上一次选择
                    info.isSelect = false;
                    notifyDataSetChanged();
                }
                if (i == position && TextUtils.equals(info.getAppName(), apkName)) {
                    info.isSelect= true;
                    //刷新选中状态
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Looks up the row's four views once, so each bind can reuse them.
     */
    static class ApkHolder extends RecyclerView.ViewHolder {
        private LinearLayout startOrCloseAppLl;
        private ImageView appIcon;
        private TextView appName;
        private View selectApp;

        public ApkHolder(@NonNull View itemView) {
            super(itemView);
            startOrCloseAppLl = itemView.findViewById(R.id.start_app_or_close_ll);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            selectApp = itemView.findViewById(R.id.select_app_v);
        }
    }
}
