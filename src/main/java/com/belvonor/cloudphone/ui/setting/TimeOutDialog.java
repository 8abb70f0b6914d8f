/*
 * Dialog offering two choices after a timeout: retry or sign out. The constructor inflates the
 * layout and registers this dialog as the click listener for both buttons. onClick then forwards
 * each press to whichever TimeOutListener was passed to setTimeOutListener.
 */
package com.belvonor.cloudphone.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvonor.cloudphone.R;

public class TimeOutDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "TimeOutDialog";

    private Button confirm, cancel;

    private TimeOutListener timeOutListener;

    /**
     * Callback pair the owner implements: tryAgain for the retry button, cancel for the sign-out
     * button.
     */
    public interface TimeOutListener {

        /**
         * 重试
         */
        public void tryAgain();

        /**
         * 取消
         */
        public void cancel();
    }

    public TimeOutDialog(Context context) {
        super(context);
        // Content is set in the constructor rather than onCreate, so findViewById finds both
        // buttons immediately.
        setContentView(R.layout.dialog_timeout);
        confirm = (Button) findViewById(R.id.try_again);
        cancel = (Button) findViewById(R.id.sign_out);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clicks before a listener is set do nothing. The dialog never dismisses itself here, so
        // closing is left to the listener.
        if (null != timeOutListener) {
            switch (view.getId()) {
                case R.id.try_again:
                    timeOutListener.tryAgain();
                    break;
                case R.id.sign_out:
                    timeOutListener.cancel();
                    break;
                default:
                    break;
            }
        }
    }

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }
}
