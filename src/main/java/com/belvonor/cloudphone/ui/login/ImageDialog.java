/*
 * Shows a picture layout with confirm and cancel buttons and forwards each button click to a
 * ConfirmListener. The constructor inflates the layout and wires both buttons to this dialog's
 * onClick, which dispatches by view id. Clicks do nothing until setListener supplies a listener.
 */
package com.belvonor.cloudphone.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvonor.cloudphone.R;

public class ImageDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "ImageDialog";
    private Button confirm,cancel;
    private ConfirmListener listener;
    private ImageView imageView;
    private String path;

    public ImageDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_picture);
        // initData must follow setContentView, because findViewById searches the inflated layout;
        // before that, confirm and cancel would be null.
        initData();
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


    }

    private void initData() {

        confirm = findViewById(R.id.cancel_confirm);
        cancel = findViewById(R.id.cancel_cancel);

    }

    @Override
    public void onClick(View view) {
        // onClick never dismisses, so the dialog stays open unless the listener closes it.
        if(listener!=null){
            switch (view.getId()) {
                case R.id.cancel_cancel:
                    listener.cancel();
                    break;
                case R.id.cancel_confirm:
                    listener.confirm();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * confirm fires for cancel_confirm and cancel for cancel_cancel.
     */
    public interface ConfirmListener{
        void confirm();
        void cancel();
    }
    public void setListener(ConfirmListener listener){
        this.listener = listener;
    }
}
