/*
 * Lists the phones of one group with a name, a remaining-time label and a selection mark that
 * toggles on tap. Selection is stored on each GroupingPhone, so it survives rebinding. A tap flips
 * it, reports groupingId, position, the new state and phoneType to the CloudPhoneOnSelectEvent
 * listener, and then redraws the list. selectAll sets every phone at once without calling the
 * listener, and getSelectCloudPhone collects the ids of the phones currently selected.
 */
package com.belvonor.cloudphone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.GroupingPhone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GroupingPhoneAdapter extends RecyclerView.Adapter<GroupingPhoneAdapter.CloudPhoneViewHolder> {
    private Context context;
    private ArrayList<GroupingPhone> groupingPhoneArrayList;
    /**
     * Identifies the group to the listener; the adapter does not otherwise use it.
     */
    private int groupingId;
    private CloudPhoneOnSelectEvent onSelectEvent;
    private int phoneType;

    public GroupingPhoneAdapter(Context context, ArrayList<GroupingPhone> groupingPhoneArrayList, int groupingId, int phoneType, CloudPhoneOnSelectEvent onSelectEvent) {
        this.context = context;
        this.groupingPhoneArrayList = groupingPhoneArrayList;
        this.groupingId = groupingId;
        this.onSelectEvent = onSelectEvent;
        this.phoneType = phoneType;
    }

    @NonNull
    @Override
    public CloudPhoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grouping_cloud_phone_item, parent, false);
        return new CloudPhoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CloudPhoneViewHolder holder, int position) {
        GroupingPhone groupingPhone = groupingPhoneArrayList.get(position);

        // Prefers getName and falls back to getPhone_name when the name is null or empty.
        holder.phoneName.setText(TextUtils.isEmpty(groupingPhone.getName())?groupingPhone.getPhone_name():groupingPhone.getName());

        holder.phoneTime.setText(getEndTime(groupingPhone.getInvalid_time()));

        holder.phoneArea.setOnClickListener(v -> {
            // The state is flipped before the listener runs, so the listener receives the new
            // value.
            groupingPhone.setSelect(!groupingPhone.isSelect());
            onSelectEvent.onSelectItem(groupingId, position, groupingPhone.isSelect(), phoneType);
            refreshList();
        });


        holder.selectState.setVisibility(View.VISIBLE);
        holder.selectState.setBackgroundResource(groupingPhone.isSelect()?R.mipmap.apk_selected_icon:R.drawable.shape_apk_unselected);
    }

    @Override
    public int getItemCount() {
        return groupingPhoneArrayList.size();
    }

    class CloudPhoneViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout phoneArea;
        TextView phoneName;
        TextView phoneTime;
        ImageView selectState;

        public CloudPhoneViewHolder(@NonNull View itemView) {
            super(itemView);

            phoneArea = itemView.findViewById(R.id.grouping_cloud_phone_select_are);
            phoneName = itemView.findViewById(R.id.grouping_cloud_phone_name);
            phoneTime = itemView.findViewById(R.id.grouping_cloud_phone_time);
            selectState = itemView.findViewById(R.id.grouping_cloud_phone_select_state);
        }
    }

    /**
     * 全选和取消全选
     *
     * @param isSelect 选中
     */
    public void selectAll(boolean isSelect) {
        // Changes only the stored flags; the listener is not called for these changes.
        for (GroupingPhone groupingPhone : groupingPhoneArrayList) {
            groupingPhone.setSelect(isSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * 选择事件
     */
    public interface CloudPhoneOnSelectEvent {

        /**
         * 选中云手机
         *
         * @param groupingId 分组ID
         * @param position   位置
         * @param isSelect   选中
         * @param phoneType  手机类型
         */
        void onSelectItem(int groupingId, int position, boolean isSelect, int phoneType);
    }

    /**
     * 获取选中的云机ID
     *
     * @return 云机ID
     */
    public ArrayList<Integer> getSelectCloudPhone() {
        ArrayList<Integer> selectCloudPhone = new ArrayList<>();
        // Ids are returned in list order, and the list is empty when nothing is selected.
        for (GroupingPhone groupingPhone : groupingPhoneArrayList) {
            if (groupingPhone.isSelect()) {
                selectCloudPhone.add(groupingPhone.getId());
            }
        }
        return selectCloudPhone;
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * 根据到期时间获取云机剩余时间
     *
     * @param endDate 到期时间
     * @return 云机剩余时间，解析失败时返回原到期时间
     */
    private String getEndTime(String endDate) {
        // Parses endDate in the device's default time zone and reports the remaining whole days
        // and leftover hours.
        StringBuilder timeSb = new StringBuilder();

        Calendar calendar = Calendar.getInstance();
        long onDate = System.currentTimeMillis();
        try {
            // A string that does not match this pattern, or a null one, throws here, and the catch
            // returns endDate unchanged.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate));

            long timeLeft = (calendar.getTimeInMillis() - onDate) / 1000;
            // Example: 90000 seconds left gives 90000 / 86400 = 1 day, and 90000 / 3600 = 25, 25 %
            // 24 = 1 hour.
            long days = timeLeft / (60 * 60 * 24);
            long hours = timeLeft / (60 * 60) % 24;

            // Zero or negative time left returns the fixed expired label instead of a formatted
            // time.
            if (timeLeft > 0) {
                return String.format(context.getResources().getString( R.string.grouping_phone_time),days, hours);
            } else {
                timeSb.delete(0, timeSb.length());
                return "已过期";
            }

        } catch (Exception e) {
            return endDate;
        }
    }
}
