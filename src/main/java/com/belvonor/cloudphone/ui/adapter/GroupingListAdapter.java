/*
 * Lists groups, each with a header row and an optional nested list of the group's phones that
 * expands under the header. Per-group state lives in each GroupingRes: whether it is expanded,
 * whether all its phones are selected, and its nested adapter. This adapter therefore reads that
 * state on every bind and calls refreshList after changing it. Rename, delete, select-all and
 * header taps are passed to the OnItemClickEvent listener together with the phoneType given at
 * construction, so one listener can tell apart several lists built from this class.
 */
package com.belvonor.cloudphone.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.GroupingRes;

import java.util.ArrayList;

public class GroupingListAdapter extends RecyclerView.Adapter<GroupingListAdapter.GroupingViewHolder> {


    private Context context;
    private ArrayList<GroupingRes> groupingResArrayList;
    private OnItemClickEvent itemClickEvent;
    /**
     * Not used for drawing; it is only forwarded with every listener call.
     */
    private int phoneType;

    public GroupingListAdapter(Context context, int phoneType, ArrayList<GroupingRes> groupingResArrayList, OnItemClickEvent itemClickEvent) {
        this.context = context;
        this.phoneType = phoneType;
        this.groupingResArrayList = groupingResArrayList;
        this.itemClickEvent = itemClickEvent;
    }

    @NonNull
    @Override
    public GroupingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grouping_list_item, parent, false);
        return new GroupingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupingViewHolder holder, int position) {
        // Hides the divider under the last group. The expanded branch further down turns it on
        // again, so an expanded last group still shows it.
        if (position == groupingResArrayList.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        GroupingRes groupingRes = groupingResArrayList.get(position);

        holder.groupingName.setText(groupingRes.getGroupName());
        // Fills the in_total format string with the group's phone count.
        holder.phoneCount.setText(String.format(context.getResources().getString(R.string.in_total), groupingRes.getTotal()));

        // Groups whose id is -1 or -1000 get no rename or delete buttons; every other id shows
        // both.
        if (groupingRes.getGroupId() != -1 && groupingRes.getGroupId() != -1000) {
            holder.updateName.setVisibility(View.VISIBLE);
            holder.deleteGrouping.setVisibility(View.VISIBLE);
        } else {
            // This hidden state is overwritten by the isShowList check at the end of the method,
            // which alone decides whether select-all is visible.
            holder.selectAll.setVisibility(View.GONE);
            holder.updateName.setVisibility(View.GONE);
            holder.deleteGrouping.setVisibility(View.GONE);
        }

        holder.updateName.setOnClickListener(v -> itemClickEvent.onClickUpdateName(position,phoneType));
        holder.deleteGrouping.setOnClickListener(v -> itemClickEvent.onClickDelete(position, groupingRes.getGroupName(),phoneType));

        // Flips the group's select-all flag and pushes the new value to every item of the nested
        // adapter. It then redraws, so the icon set at the bottom of this method is up to date
        // before the listener is told.
        holder.selectAll.setOnClickListener(v -> {
            if (groupingRes.isSelectAll()) {
                groupingRes.getAdapter().selectAll(false);
                groupingRes.setSelectAll(false);
            } else {
                groupingRes.getAdapter().selectAll(true);
                groupingRes.setSelectAll(true);
            }
            refreshList();
            itemClickEvent.onClickSelectAll(position,phoneType);
        });

        // Groups with a nested adapter expand or collapse locally. Groups without one ask the
        // listener through onClickChoose, and only when their total is above zero.
        holder.groupingArea.setOnClickListener(v -> {
            if (groupingRes.getAdapter() != null) {
                groupingRes.setShowList(!groupingRes.isShowList());
                refreshList();
            } else {
                if(groupingRes.getTotal()>0){
                    itemClickEvent.onClickChoose(position,phoneType);
                }
            }
        });

        if (groupingRes.isShowList() && groupingRes.getAdapter() != null) {
            // A fresh vertical layout manager with scrolling disabled is set on each bind, so the
            // nested list lays out all its rows and the outer list does the scrolling.
            holder.rvCloudPhone.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            holder.rvCloudPhone.setAdapter(groupingRes.getAdapter());

            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // intrinsic size first. The arrow points up while the group is expanded and down while
            // it is collapsed.
            Drawable drawable = context.getResources().getDrawable(R.mipmap.group_list_up);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.groupingName.setCompoundDrawables(null, null, drawable, null);
            holder.rvCloudPhone.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.group_list_down);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.groupingName.setCompoundDrawables(null, null, drawable, null);
            holder.rvCloudPhone.setVisibility(View.GONE);
        }

        // The select-all button shows only while the group is expanded, and its icon follows the
        // group's isSelectAll flag.
        holder.selectAll.setVisibility(groupingRes.isShowList() ? View.VISIBLE : View.GONE);

        holder.selectAll.setImageResource(groupingRes.isSelectAll() ? R.mipmap.apk_selected_icon : R.drawable.shape_apk_unselected);

    }

    @Override
    public int getItemCount() {
        return groupingResArrayList.size();
    }

    class GroupingViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout groupingArea;
        TextView groupingName;
        TextView phoneCount;
        ImageView updateName;
        ImageView deleteGrouping;
        ImageView selectAll;
        RecyclerView rvCloudPhone;
        View line;


        public GroupingViewHolder(@NonNull View itemView) {
            super(itemView);

            groupingArea = itemView.findViewById(R.id.grouping_title_area);
            groupingName = itemView.findViewById(R.id.grouping_name);
            phoneCount = itemView.findViewById(R.id.grouping_phone_count);
            updateName = itemView.findViewById(R.id.grouping_update_name);
            deleteGrouping = itemView.findViewById(R.id.grouping_delete);
            selectAll = itemView.findViewById(R.id.grouping_select_all);
            rvCloudPhone = itemView.findViewById(R.id.grouping_cloud_phone_rv);
            line = itemView.findViewById(R.id.separate_line);
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Redraws every group row, which re-attaches each expanded group's nested adapter during
        // bind.
        notifyDataSetChanged();
    }

    /**
     * 列表点击事件
     */
    public interface OnItemClickEvent {

        /**
         * 点击选择云手机列表
         * @param position 位置
         * @param phoneType 手机类型
         */
        void onClickChoose(int position,int phoneType);

        /**
         * 点击修改分组名称
         * @param position 位置
         * @param phoneType 手机类型
         */
        void onClickUpdateName(int position,int phoneType);

        /**
         * 点击删除分组
         * @param position 位置
         * @param groupName 分组名称
         * @param phoneType 手机类型
         */
        void onClickDelete(int position, String groupName,int phoneType);

        /**
         * 点击全选
         * @param position 位置
         * @param phoneType 手机类型
         */
        void onClickSelectAll(int position,int phoneType);
    }
}
