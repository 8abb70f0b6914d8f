/*
 * Shows a privacy-policy prompt with agree and refuse buttons and forwards the user's choice to a
 * registered callback. The layout is set and the buttons are wired in the constructor, so
 * SetPrivacyText and setListener work before show(). The dialog never dismisses itself on either
 * button and leaves that to the listener.
 */
package com.belvonor.cloudphone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PrivacyProtocolDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "PrivacyProtocolDialog";
    private TextView privacyText;
    private Button refuse;
    private Button agree;
    private OnAgreeDialogClickListener listener;

    public PrivacyProtocolDialog(Context context) {
        super(context);
        // The content view must be set before initData, because findViewById only finds views once
        // the layout is in place.
        setContentView(R.layout.dialog_privacy_protocol);
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        privacyText = findViewById(R.id.privacy_content);
        refuse = findViewById(R.id.disagree);
        agree = findViewById(R.id.agree);
        refuse.setOnClickListener(this);
        agree.setOnClickListener(this);
    }

    public void SetPrivacyText(SpannableStringBuilder stringBuilder) {
        // LinkMovementMethod lets URLSpan or ClickableSpan ranges in the text react to taps;
        // without it, links would render but do nothing.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(stringBuilder);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setListener is called are silently ignored.
        if (this.listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.disagree) {
            this.listener.onClickRefuse();
        } else if (id == R.id.agree) {
            this.listener.onClickAgree();
        }
    }

    public void setListener(OnAgreeDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnAgreeDialogClickListener {
        void onClickAgree();

        void onClickRefuse();
    }
}
