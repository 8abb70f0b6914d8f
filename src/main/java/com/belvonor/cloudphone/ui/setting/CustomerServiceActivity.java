package com.belvonor.cloudphone.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.ContactInformation;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

/**
 * Customer service: the service phone and QQ group stored as customer_information when the phone
 * list loads.
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.toolbar_title_customer_service);
        ContactInformation information = (ContactInformation) PreferenceUtil.getObject(PhoneApp.getAppContext(),
                PreferenceUtil.PREF_CUSTOMER_INFORMATION);
        if (information != null) {
            ((TextView) findViewById(R.id.customer_phone)).setText(information.telephone);
            ((TextView) findViewById(R.id.customer_qq)).setText(information.qqGroupNum);
        }
    }
}
