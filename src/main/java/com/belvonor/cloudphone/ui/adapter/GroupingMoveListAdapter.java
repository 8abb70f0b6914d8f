/*
 * Lists groups as single-choice rows, each with a name and a selection mark. Tapping a row stores
 * its position in selectIndex and redraws every row, so the old mark clears and the new one
 * appears. No listener is involved; the caller reads the choice back through getSelectIndex.
 */
package com.belvonor.cloudphone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.GroupingRes;

import java.util.ArrayList;

public class GroupingMoveListAdapter extends RecyclerView.Adapter<GroupingMoveListAdapter.GroupingViewHolder> {
    private Context context;
    /**
     * Position of the chosen row. It stays -1 until the user taps a row, and getSelectIndex
     * returns it unchanged.
     */
    private int selectIndex = -1;
    private ArrayList<GroupingRes> groupingResArrayList;

    public GroupingMoveListAdapter(Context context, ArrayList<GroupingRes> groupingResArrayList) {
        this.context = context;
        this.groupingResArrayList = groupingResArrayList;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @NonNull
    @Override
    public GroupingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grouping_move_list, parent, false);
        return new GroupingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupingViewHolder holder, int position) {
        GroupingRes groupingRes = groupingResArrayList.get(position);

        holder.groupingName.setText(groupingRes.getGroupName());

        // The position is captured at bind time. The full redraw is what clears the mark on the
        // previously chosen row, since only the tapped row's state is stored.
        holder.groupingArea.setOnClickListener(v -> {
            selectIndex = position;
            notifyDataSetChanged();
        });

        // The mark is decided on every bind from selectIndex alone, so recycled views never keep a
        // stale mark.
        if (position == selectIndex) {
            holder.select.setBackgroundResource(R.mipmap.apk_selected_icon);
        } else {
            holder.select.setBackgroundResource(R.drawable.shape_apk_unselected);
        }

    }

    @Override
    public int getItemCount() {
        return groupingResArrayList.size();
    }

    class GroupingViewHolder extends RecyclerView.ViewHolder {
        TextView groupingName;
        ImageView select;
        RelativeLayout groupingArea;

        public GroupingViewHolder(@NonNull View itemView) {
            super(itemView);

            groupingName = itemView.findViewById(R.id.grouping_name);
            select = itemView.findViewById(R.id.grouping_select_state);
            groupingArea = itemView.findViewById(R.id.grouping_select_are);
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        notifyDataSetChanged();
    }
}
