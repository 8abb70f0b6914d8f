/*
 * Renders group names as a menu in which at most one entry is drawn as checked, with white text on
 * the checked background and light_black text on the unchecked one. A tap on an unchecked entry
 * first tells the OnItemClickEvent listener, then stores the position in currentSelect and redraws
 * the whole list. Tapping the already-checked entry does nothing. setCurrentSelect lets the caller
 * change the checked entry from outside without notifying the listener.
 */
package com.belvonor.cloudphone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.GroupingRes;

import java.util.ArrayList;

public class GroupSelectMenuAdapter extends RecyclerView.Adapter<GroupSelectMenuAdapter.GroupingViewHolder> {
    private Context context;
    private ArrayList<GroupingRes> groupingResArrayList;
    private GroupSelectMenuAdapter.OnItemClickEvent itemClickEvent;
    /**
     * Position of the checked entry; -1 means nothing is checked, so every row uses the unchecked
     * style.
     */
    private int currentSelect = -1;

    public GroupSelectMenuAdapter(Context context, ArrayList<GroupingRes> groupingResArrayList, GroupSelectMenuAdapter.OnItemClickEvent itemClickEvent) {
        this.context = context;
        this.groupingResArrayList = groupingResArrayList;
        this.itemClickEvent = itemClickEvent;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    @NonNull
    @Override
    public GroupingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_select_menu_item, parent, false);
        return new GroupingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupingViewHolder holder, int position) {
        GroupingRes groupingRes = groupingResArrayList.get(position);

        holder.groupingName.setText(groupingRes.getGroupName());

        if (currentSelect == position) {
            holder.groupingName.setBackground(context.getResources().getDrawable(R.drawable.bg_group_menu_check));
            holder.groupingName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.groupingName.setBackground(context.getResources().getDrawable(R.drawable.bg_group_menu_uncheck));
            holder.groupingName.setTextColor(context.getResources().getColor(R.color.light_black));
        }

        holder.groupingName.setOnClickListener(v -> {
            // This guard keeps repeated taps on the current entry from firing onClickChoose again.
            if(currentSelect!=position){
                // The value passed is the list position, although the interface names its
                // parameter groupingId.
                itemClickEvent.onClickChoose(position);
                currentSelect = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置选中项目
     * @param position 位置
     */
    public void setCurrentSelect(int position){
        // Unlike a tap, this does not call the listener. The full redraw repaints both the old and
        // the new entry.
        currentSelect = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groupingResArrayList.size();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    class GroupingViewHolder extends RecyclerView.ViewHolder {
        TextView groupingName;


        public GroupingViewHolder(@NonNull View itemView) {
            super(itemView);

            groupingName = itemView.findViewById(R.id.group_name);
        }
    }

    public interface OnItemClickEvent{

        void onClickChoose(int groupingId);
    }
}
