/*
 * Backs a list view of app entries. refreshData replaces the shown list, clearing each entry's
 * isSelected flag, and notifies the view. getView inflates or reuses a row, keeps an AppInfoHolder
 * in the row's tag and fills it through setInfo. Entries of type 1 show their stored drawable.
 * Other entries load their icon with Glide from the host URL plus iconUrl.
 */
package com.belvonor.cloudphone.ui.upload;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.net.BaseHost;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 应用程序列表适配器,展示应用程序列表
 */
public class AppInfoListAdapter extends BaseAdapter {

    private static final String TAG = "AppInfoListAdapter";

    /**
     * Entries are copied in by refreshData rather than the caller's list being kept, so adding or
     * removing entries in the caller's list changes nothing shown until the next refresh.
     */
    private ArrayList<AppInfo> mInfos = new ArrayList<>();
    private Context mContext;

    public AppInfoListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * @detail 方法描述：刷新数据
     */
    public void refreshData(ArrayList<AppInfo> userLinkInfos) {

        // 初始化标记
        if (userLinkInfos != null) {
            // The flags are cleared on the caller's own objects, the same instances later added to
            // mInfos, so every refresh drops any earlier selection.
            for (AppInfo item : userLinkInfos) {
                item.isSelected = false;
            }
        }

        if (mInfos == null) {
            mInfos = new ArrayList<>();
        }
        // Clearing first means a null or empty argument leaves zero rows, e.g. refreshData(null)
        // empties the list.
        mInfos.clear();
        if (userLinkInfos != null && !userLinkInfos.isEmpty()) {
            mInfos.addAll(userLinkInfos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos == null ? null : mInfos.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids change when entries are reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppInfo app = (AppInfo) getItem(position);
        AppInfoHolder holderObj;
        // 加载视图布局
        if (convertView == null) {
            // The holder is stored as the view's tag so a recycled convertView skips the
            // findViewById lookups on later calls.
            convertView = View.inflate(parent.getContext(), R.layout.list_appinfo_item, null);
            holderObj = new AppInfoHolder(convertView);
            holderObj.apkSelectBg = convertView.findViewById(R.id.select_item);
            holderObj.appSize=convertView.findViewById(R.id.app_size);
            convertView.setTag(holderObj);
        } else {
            holderObj = (AppInfoHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing whatever it was last bound to.
        if (app != null) {
            holderObj.setInfo(app);
        }
        return convertView;
    }

    public class AppInfoHolder {
        View convertView;
        /**
         * app图标
         */
        ImageView image_icon;
        /**
         * 应用程序名
         */
        TextView appName;
        /**
         * 应用程序大小
         */
        TextView appSize;
        /**
         * 选中状态背景
         */
        View apkSelectBg;

        public AppInfoHolder(View convertView) {
            this.convertView = convertView;
            this.appName = (TextView) convertView.findViewById(R.id.app_name);
            this.appSize = (TextView) convertView.findViewById(R.id.app_size);
            this.apkSelectBg = convertView.findViewById(R.id.select_item);
            this.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
        }

        /**
         * @detail 方法描述：设置应用程序信息
         */
        public void setInfo(AppInfo appInfo) {
             if (appInfo.type==1){  //本地
                image_icon.setImageDrawable(appInfo.image);
                // For type 1 the selection background is visible only when status is -1; any other
                // status hides it but keeps its layout space.
                if(appInfo.status==-1){
                    apkSelectBg.setVisibility(View.VISIBLE);
                }else {
                    apkSelectBg.setVisibility(View.INVISIBLE);
                }
            }else {   //网络
                // The placeholder shows while the icon loads.
                Glide.with(mContext).load(BaseHost.getHttpHostUrl() + appInfo.iconUrl).placeholder(R.mipmap.icon_file_apk).into(image_icon);
                 appSize.setText("");
                 apkSelectBg.setVisibility(View.VISIBLE);
            }
            // The size is the raw value followed by MB, e.g. appSize 12 shows "12MB".
            appSize.setText(appInfo.appSize +"MB");
            appName.setText(appInfo.appName);
            // Visibility and background are set on every bind because rows are recycled; otherwise
            // a reused view would keep the previous entry's selected look.
            apkSelectBg.setBackgroundResource(appInfo.isSelected?R.mipmap.shape_phone_list_selected:R.drawable.shape_apk_unselected_white);
        }

        /**
         * Re-binds name, size, drawable and background without touching visibility or Glide, and
         * logs the entry's fields at error level.
         */
        public void refreshContent(AppInfo appInfo) {
            appName.setText(appInfo.appName);
            appSize.setText(appInfo.appSize +"MB");
            image_icon.setImageDrawable(appInfo.image);
            apkSelectBg.setBackgroundResource(appInfo.isSelected?R.mipmap.shape_phone_list_selected:R.drawable.shape_apk_unselected_white);
            Log.e(TAG, "refreshContent："+appInfo.appName+","+appInfo.appVersion+","+appInfo.appSize +","+appInfo.appDir +","+appInfo.appUrl);
        }
    }
}
