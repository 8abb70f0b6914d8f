package com.belvonor.cloudphone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The hidden edit box that takes the keyboard for the remote phone. Text is read by the caller's
 * TextWatcher; deletions and control keys, which change no text to watch, go to the
 * EditKeyEventListener.
 */
public class KeyBoardEdittext extends AppCompatEditText {

    public interface EditKeyEventListener {
        void onDelKey();

        void onControlKey(int keyCode);

        /** Several characters deleted at once, e.g. a composed word or an emoji. */
        void onDelImage(int beforecount);
    }

    private EditKeyEventListener keyListener;

    public KeyBoardEdittext(Context context) {
        super(context);
    }

    public KeyBoardEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyListener(EditKeyEventListener listener) {
        keyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                keyListener.onDelKey();
            } else if (event.getUnicodeChar() == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
                keyListener.onControlKey(keyCode);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        return target == null ? null : new InputConnectionWrapper(target, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (keyListener != null) {
                    if (beforeLength == 1 && afterLength == 0) {
                        keyListener.onDelKey();
                    } else if (beforeLength > 1) {
                        keyListener.onDelImage(beforeLength);
                    }
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
