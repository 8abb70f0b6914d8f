package com.belvonor.cloudphone.baidu.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belvonor.cloudphone.R;

import java.util.List;

/**
 * The places a map search found: name and address per row; a tap hands the row to the listener.
 */
public class PoiItemAdapter extends RecyclerView.Adapter<PoiItemAdapter.ViewHolder> {
    private List<PoiInfo> mPoiInfos;
    private MyOnItemClickListener mListener;

    public interface MyOnItemClickListener {
        void onItemClick(int position, PoiInfo poiInfo);
    }

    public PoiItemAdapter(List<PoiInfo> poiInfos) {
        mPoiInfos = poiInfos;
    }

    public void setOnItemClickListener(MyOnItemClickListener listener) {
        mListener = listener;
    }

    public void updateData(List<PoiInfo> poiInfos) {
        mPoiInfos = poiInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poi_baidu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PoiInfo poiInfo = mPoiInfos.get(position);
        holder.name.setText(poiInfo.name);
        holder.address.setText(poiInfo.address);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.getAdapterPosition(), poiInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPoiInfos == null ? 0 : mPoiInfos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.poi_name_tv);
            address = itemView.findViewById(R.id.poi_address_tv);
        }
    }
}
