package com.belvonor.cloudphone.baidu.phone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.BaiduPhone;

/**
 * The Baidu phone's tool window: the phone, its network, the definition (1 HD, 2 FHD, 3 SD) and
 * the tools. Each pick reaches the listener as the string id of its item.
 */
public class PhoneUtilWindow extends PopupWindow {
    private static final int[] ITEMS = {R.string.select_tab_menu_my, R.string.select_set_definition_item,
            R.string.select_shake_it_item, R.string.util_screenshot_item, R.string.modify_location,
            R.string.util_upload_file_item, R.string.util_upload_apk_item, R.string.util_close_item};
    private final TextView networkState;
    private final TextView networkPing;
    private final TextView[] definitionViews;
    private OnOperationListener mListener;

    public PhoneUtilWindow(Context context, BaiduPhone phone, int definition) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_baidu_util, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ((TextView) view.findViewById(R.id.current_phone_tv)).setText(TextUtils.isEmpty(phone.phoneName) ? phone.code : phone.phoneName);
        networkState = view.findViewById(R.id.network_state);
        networkPing = view.findViewById(R.id.network_ping);
        view.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());

        // Index i + 1 is the definition code of each view: HD, FHD, SD.
        definitionViews = new TextView[]{view.findViewById(R.id.definition_high_tv),
                view.findViewById(R.id.definition_super_tv), view.findViewById(R.id.definition_standard_tv)};
        int[] definitionNames = {R.string.definition_hd, R.string.definition_fhd, R.string.definition_sd};
        for (int i = 0; i < definitionViews.length; i++) {
            int code = i + 1;
            int name = definitionNames[i];
            definitionViews[i].setOnClickListener(v -> {
                selectDefinition(code);
                doOperation(name);
            });
        }
        selectDefinition(definition);

        GridLayout items = view.findViewById(R.id.util_items_gl);
        for (int item : ITEMS) {
            TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.pop_baidu_util_item, items, false);
            itemView.setText(item);
            itemView.setOnClickListener(v -> doOperation(item));
            items.addView(itemView);
        }
    }

    private void selectDefinition(int definition) {
        for (int i = 0; i < definitionViews.length; i++) {
            definitionViews[i].setSelected(i + 1 == definition);
        }
    }

    private void doOperation(int item) {
        if (mListener != null) {
            mListener.doOperation(item);
        }
    }

    public void setListener(OnOperationListener listener) {
        mListener = listener;
    }

    /**
     * A negative ping means the network is lost; up to 60 ms is good, up to 120 ms average, above
     * that poor.
     */
    public void setNetworkInfo(int ping) {
        String state;
        String color;
        if (ping < 0) {
            state = "网络丢失";
            color = "#BABABA";
        } else if (ping <= 60) {
            state = "网络良好";
            color = "#3EC7A0";
        } else if (ping <= 120) {
            state = "网络一般";
            color = "#FFA200";
        } else {
            state = "网络较差";
            color = "#FF3131";
        }
        networkState.setText(state);
        networkPing.setText(ping < 0 ? "未知" : ping + "ms");
        networkState.setTextColor(Color.parseColor(color));
        networkPing.setTextColor(Color.parseColor(color));
    }

    @Override
    public void dismiss() {
        if (mListener != null) {
            mListener.onDismissCallback();
        }
        super.dismiss();
    }

    public interface OnOperationListener {
        /** PhoneRunningActivity implements it; none of this window's items reports a result. */
        void onOperationResult(boolean isPhoneClose, String operationItem, String name);

        void doOperation(int operationItemType);

        void onDismissCallback();
    }
}
