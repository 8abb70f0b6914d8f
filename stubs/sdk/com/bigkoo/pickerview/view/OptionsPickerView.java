// Stand-in for Android-PickerView (com.bigkoo.pickerview), a picker library no registry here serves:
// up to three linked NumberPicker columns (the second and third follow the selection before them)
// with cancel/confirm, shown in a plain Dialog.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView {
    private final OptionsPickerBuilder builder;
    private final Dialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        float dp = builder.context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(builder.context);
        TextView cancel = new TextView(builder.context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, pad, pad, pad);
        View space = new View(builder.context);
        TextView confirm = new TextView(builder.context);
        confirm.setText(android.R.string.ok);
        confirm.setTextColor(Color.rgb(0x1E, 0x6F, 0xE8));
        confirm.setPadding(pad, pad, pad, pad);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);
        View divider = new View(builder.context);
        divider.setBackgroundColor(builder.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
        LinearLayout columns = new LinearLayout(builder.context);
        root.addView(columns);
        for (int i = 0; i < 3; i++) {
            NumberPicker picker = new NumberPicker(builder.context);
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setTextColor(builder.textColorCenter);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    builder.context.getResources().getDisplayMetrics()));
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        pickers[0].setOnValueChangedListener((p, oldVal, newVal) -> fill(1));
        pickers[1].setOnValueChangedListener((p, oldVal, newVal) -> fill(2));

        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(builder.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        window.setLayout(builder.isDialog ? (int) (builder.context.getResources().getDisplayMetrics().widthPixels * 0.9f)
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            if (builder.listener != null) {
                builder.listener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue(), v);
            }
            dialog.dismiss();
        });
    }

    /** options2Items.get(i) belongs to options1Items.get(i); options3Items.get(i).get(j) to options2Items.get(i).get(j). */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        pickers[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        pickers[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        fill(0);
    }

    /** Refills column `from` and the ones after it for the selections before them, each set to its first item. */
    private void fill(int from) {
        int i1 = pickers[0].getValue();
        int i2 = pickers[1].getValue();
        for (int col = from; col < 3; col++) {
            List<?> items = null;
            if (col == 0) {
                items = items1;
            } else if (col == 1 && items2 != null && i1 < items2.size()) {
                items = items2.get(i1);
            } else if (col == 2 && items3 != null && i1 < items3.size() && i2 < items3.get(i1).size()) {
                items = items3.get(i1).get(i2);
            }
            int count = items == null ? 0 : items.size();
            String[] texts = new String[Math.max(1, count)];
            texts[0] = "";
            for (int k = 0; k < count; k++) {
                Object item = items.get(k);
                texts[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            NumberPicker picker = pickers[col];
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setValue(0);
            if (col == 0) {
                i1 = 0;
            } else if (col == 1) {
                i2 = 0;
            }
        }
    }

    public void show() {
        dialog.show();
    }
}
