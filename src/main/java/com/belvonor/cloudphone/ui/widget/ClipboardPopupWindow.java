/*
 * Shows the clipboard history in a full-width popup. The popup holds a RecyclerView driven by the
 * given ClipBoardAdapter, a title with the entry count, and either the list area or an empty-state
 * tips area. The adapter's current list sets the first count and the visible area, and
 * refreshAdapter later swaps in a new list and updates both. A delete-all icon asks for
 * confirmation, clears entries through ClipboardUtils, then reloads the list from ClipboardUtils
 * into the same popup.
 */
package com.belvonor.cloudphone.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.ClipboardInfo;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;

public class ClipboardPopupWindow extends PopupWindow {

    private Context context;
    private View view;
    private LayoutInflater inflater;
    private TextView tvTitle;
    private LinearLayout listArea, tipsArea;
    private ImageView ivDeleteAll;

    private RecyclerView recyclerView;
    private ClipBoardAdapter clipBoardAdapter;

    /**
     * The view must be inflated and set before initView and isHasData, which look up their child
     * views in it, and the adapter must already hold a non-null list.
     */
    public ClipboardPopupWindow(Activity context, ClipBoardAdapter clipBoardAdapter) {
        super(context);
        this.context = context;
        this.clipBoardAdapter = clipBoardAdapter;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_clipboard_list, null);
        setContentView(view);
        // 设置弹出窗体的宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.ClipboardStyle);
        // Colour value 0 is fully transparent, so the popup shows only what the inflated layout
        // draws.
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        initView();
        isHasData(clipBoardAdapter.getClipboardInfos());
    }

    private void initView() {
        tvTitle = view.findViewById(R.id.clipboard_title_count);
        listArea = view.findViewById(R.id.ll_clipboard_list_are);
        tipsArea = view.findViewById(R.id.ll_clipboard_tips_are);
        ivDeleteAll = view.findViewById(R.id.clipboard_all_delete);

        recyclerView = view.findViewById(R.id.clipboard_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(clipBoardAdapter);

        // The count is formatted into the clipboard_title_count string, so that resource needs an
        // integer placeholder.
        tvTitle.setText(String.format(context.getResources().getString(R.string.clipboard_title_count),
                clipBoardAdapter.getClipboardInfos().size()));

        ivDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清空全部类型的数据
                new XPopup.Builder(context).asConfirm("", context.getResources().getString(R.string.clipboard_pop_clear),
                        context.getResources().getString(R.string.cancel),
                        context.getResources().getString(R.string.confirm),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The toast appears only when removeAllString returns true; the
                                // list is reloaded either way, so the popup matches what
                                // ClipboardUtils holds after the call.
                                if (ClipboardUtils.removeAllString(context)) {
                                    ToastUtils.showToast(context.getResources().getString(R.string.clipboard_toast_remove_all_lock));
                                }
                                refreshAdapter(ClipboardUtils.getClipboardInfos());
                            }
                        }, null, false).show();
            }
        });

    }

    /**
     * clipboardInfos must be non-null, since its size is read for the empty check and the title;
     * the adapter receives the same list reference.
     */
    public void refreshAdapter(ArrayList<ClipboardInfo> clipboardInfos) {
        if (clipBoardAdapter != null) {
            clipBoardAdapter.setClipboardInfos(clipboardInfos);
        }

        isHasData(clipboardInfos);
        // 总更新
        tvTitle.setText(String.format(context.getResources().getString(R.string.clipboard_title_count),
                clipboardInfos.size()));
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }


    /**
     * An empty list hides the list area and shows the tips area, and any entry reverses this; GONE
     * rather than INVISIBLE means the hidden area takes no space.
     */
    public void isHasData(ArrayList<ClipboardInfo> clipboardInfos) {
        if(clipboardInfos.size() > 0) {
            listArea.setVisibility(View.VISIBLE);
            tipsArea.setVisibility(View.GONE);
        } else {
            listArea.setVisibility(View.GONE);
            tipsArea.setVisibility(View.VISIBLE);
        }
    }

}
