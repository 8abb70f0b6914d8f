/*
 * An EditText whose input connection commits text only when it consists of ASCII letters, digits,
 * dots and underscores; it wraps the platform connection and filters commitText.
 */
package com.belvonor.cloudphone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

public class LimitEditText extends AppCompatEditText {
    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        //只允许输入字母、数字、点和下划线
        return new LimitInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    private class LimitInputConnection extends InputConnectionWrapper {
        /**
         * The star lets an empty string match, so a commit made only of whitespace is trimmed to
         * nothing and passed on.
         */
        private Pattern pattern = Pattern.compile("[0-9A-Za-z._]*");

        public LimitInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Leading and trailing whitespace is dropped before matching, so " ab " commits as
            // "ab", while "a b" is rejected whole and the call returns false.
            String inputText = text.toString().trim();
            if (pattern.matcher(inputText).matches())
                return super.commitText(inputText, newCursorPosition);
            return false;
        }
    }
}
