package com.belvonor.cloudphone.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.phone.FreeTrialActivity;

/**
 * Binding of layout activity_free_trial (what the data binding compiler would generate): the
 * variable trial handles the apply button's click with requestFreeTrial.
 */
public class ActivityFreeTrialBinding extends ViewDataBinding {
    private FreeTrialActivity mTrial;
    private boolean mDirty = true;

    public ActivityFreeTrialBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setTrial(FreeTrialActivity trial) {
        mTrial = trial;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variable instanceof FreeTrialActivity) {
            setTrial((FreeTrialActivity) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        FreeTrialActivity trial = mTrial;
        mDirty = false;
        getRoot().findViewById(R.id.request_trial_bt).setOnClickListener(trial == null ? null : trial::requestFreeTrial);
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }
}
