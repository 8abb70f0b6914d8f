/*
 * Hosts the settings screen: a toolbar activity whose content area holds a MainFragment, with the
 * toolbar title kept in step with fragment navigation. On first creation the fragment is installed
 * and the default title set. After recreation the title is restored from the saved bundle. Popping
 * the back stack to empty resets the default title, and the up button pops a fragment before
 * falling back to normal up navigation.
 */
package com.belvonor.cloudphone.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.BaseActivity;

public class MineActivity extends BaseActivity {
    private static final String TITLE_TAG = "settingsActivityTitle";

    @Override
    protected void backClick() {
        // The toolbar back action behaves exactly like the system back button.
        super.onBackPressed();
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
    protected int setLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so replacing it again would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new MainFragment())
                    .commit();
                setTitleText(R.string.toolbar_title_mine);
        } else {
            ((TextView) findViewById(R.id.toolbar_title)).setText(savedInstanceState.getCharSequence(TITLE_TAG));
        }
        // Registered on every creation, so the default title returns whenever the last pushed
        // fragment is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        setTitleText(R.string.toolbar_title_mine);
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true when a fragment was popped, so up leaves the activity only once the back
        // stack is empty.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current activity title so we can set it again after a configuration change
        getTitleText().ifPresent(title -> outState.putCharSequence(TITLE_TAG, title));
    }


    /**
     * Defers entirely to DialogFragment's default view creation.
     */
    public static class SwitchPhoneFragment extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
