package com.belvonor.cloudphone.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.widget.loading.AVLoadingIndicatorView;

/**
 * The phone list's pull-to-refresh header: a hint that follows the pull and a busy indicator
 * while refreshing.
 */
public class XRefreshViewHeader extends LinearLayout implements IHeaderCallBack {

    private final TextView hint;
    private final AVLoadingIndicatorView indicator;

    public XRefreshViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        indicator = new AVLoadingIndicatorView(context);
        addView(indicator, new LayoutParams(pad * 2, pad * 2));
        indicator.hide();
        hint = new TextView(context);
        hint.setPadding(pad, 0, 0, 0);
        addView(hint);
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        indicator.hide();
        hint.setText(R.string.refresh_pull_down);
    }

    @Override
    public void onStateReady() {
        hint.setText(R.string.refresh_release);
    }

    @Override
    public void onStateRefreshing() {
        indicator.show();
        hint.setText(R.string.refresh_refreshing);
    }

    @Override
    public void onStateFinish(boolean success) {
        indicator.hide();
        hint.setText(success ? R.string.refresh_success : R.string.refresh_fail);
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }
}
