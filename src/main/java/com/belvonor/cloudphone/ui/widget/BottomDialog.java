/*
 * Builds a bottom-anchored menu dialog. A Builder collects an optional title, an ordered list of
 * labelled menu entries, the cancel text and a cancel listener into a Params holder. create()
 * turns these into a full-width BottomDialog whose rows are added in code to an inflated layout.
 * Setters may be called in any order before create(), and entries appear in the order addMenu was
 * called. create() only builds the dialog, and the caller shows it.
 */
package com.belvonor.cloudphone.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvonor.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc  : 底部的菜单
 * </pre>
 */
public class BottomDialog extends Dialog {
    /**
     * The theme id decides whether the window dims what is behind it; Builder.create() passes one
     * of two no-title dialog themes.
     */
    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        /**
         * Dialog 属性
         */
        private final Params p;
        /**
         * 是否可以取消
         */
        private boolean canCancel = true;

        /**
         * 是否启用遮罩
         */
        private boolean shadow = true;

        /**
         * The context is kept in Params and used later both to resolve string resource ids and to
         * create every view, so it must stay usable until create() runs.
         */
        public Builder(Context context) {
            p = new Params();
            p.context = context;
        }

        /**
         * 设置是否可以点击外部取消
         *
         * @param canCancel
         * @return
         */
        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        /**
         * 设置是否启用遮罩
         *
         * @param shadow
         * @return
         */
        public Builder setShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        /**
         * 设置标题
         *
         * @param menuTitle
         * @return
         */
        public Builder setTitle(CharSequence menuTitle) {
            p.menuTitle = menuTitle;
            return this;
        }

        /**
         * 添加底部菜单
         *
         * @param funName
         * @param listener
         * @return
         */
        public Builder addMenu(String funName, View.OnClickListener listener) {
            //添加的菜单点击事件列表
            BottomMenu bmBean = new BottomMenu(funName, listener);
            // Duplicate labels are allowed; each call appends a separate row.
            p.menuList.add(bmBean);
            return this;
        }

        /**
         * 添加底部菜单
         *
         * @param funName
         * @param listener
         * @return
         */
        public Builder addMenu(int funName, View.OnClickListener listener) {
            // The resource id is resolved at once, so an unknown id throws
            // Resources.NotFoundException here rather than in create().
            return addMenu(p.context.getString(funName), listener);
        }

        /**
         * 设置取消事件的监听
         *
         * @param cancelListener 取消的点击事件
         * @return
         */
        public Builder setCancelListener(View.OnClickListener cancelListener) {
            // A listener set here replaces the default dismiss action, so the dialog stays open
            // unless the listener closes it.
            p.cancelListener = cancelListener;
            return this;
        }

        /**
         * 设置取消显示文字的资源id
         *
         * @param cancelText
         * @return
         */
        public Builder setCancelText(int cancelText) {
            p.cancelText = p.context.getString(cancelText);
            return this;
        }


        /**
         * 设置取消显示文字
         *
         * @param cancelText
         * @return
         */
        public Builder setCancelText(String cancelText) {
            // Null or an empty string leaves the text defined in the layout in place, because
            // create() only overrides non-empty text.
            p.cancelText = cancelText;
            return this;
        }

        public BottomDialog create() {
            // shadow picks between the dimmed and the undimmed theme, which must be given when the
            // dialog is constructed.
            final BottomDialog dialog = new BottomDialog(p.context, shadow ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            Window window = dialog.getWindow();
            //显示动画
            window.setWindowAnimations(R.style.Animation_Bottom_Rising);
            // Clearing the decor padding lets the MATCH_PARENT width below reach the screen edges
            // instead of being inset by the theme.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置对话框布满屏幕, 对话框默认为Dialog大小
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度为全屏
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            //设置布局的展示位置，这个框
            window.setGravity(Gravity.BOTTOM);

            // Inflated without a parent; the dialog becomes its parent through setContentView at
            // the end.
            View bottomDialogView = LayoutInflater.from(p.context).inflate(R.layout.dialog_bottom_menu, null);
            TextView btnCancel = (TextView) bottomDialogView.findViewById(R.id.btn_cancel);
            ViewGroup contentContainer = (ViewGroup) bottomDialogView.findViewById(R.id.lay_container);
            // One LayoutParams instance is shared by the title and every menu row, and one
            // MarginLayoutParams by every separator.
            ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.MarginLayoutParams lineParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Separators are 1 pixel tall and inset by 50 pixels on each side; these are raw
            // pixels, not dp.
            lineParams.setMargins(50, 0, 50, 0);
            TextView txt;
            View line;
            // The cast applies before the multiplication, so density is rounded to a whole number
            // first: at density 2.75, (int)(3.25) is 3 and the padding is 36 px.
            int padding = (int) (1 * p.context.getResources().getDisplayMetrics().density + 0.5f) * 12;


            // The title row and its separator are added only for a non-null, non-empty title,
            // since TextUtils.isEmpty treats null as empty.
            if (!TextUtils.isEmpty(p.menuTitle)) {
                txt = new TextView(p.context);
                txt.setLayoutParams(layoutParams);
                txt.setGravity(Gravity.CENTER);
                txt.setText(p.menuTitle);
                txt.setPadding(0, padding, 0, padding);
                contentContainer.addView(txt);
                //线
                line = new View(p.context);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(0xffced2d6);
                contentContainer.addView(line);
            }
            //按照顺序添加
            for (int i = 0; i < p.menuList.size(); i++) {
                BottomMenu bmBean = p.menuList.get(i);
                txt = new TextView(p.context);
                txt.setLayoutParams(layoutParams);
                txt.setPadding(0, padding, 0, padding);
                txt.setGravity(Gravity.CENTER);
                txt.setText(bmBean.funName);
                txt.setTextColor(0xff007aff);
                txt.setTextSize(16f);
                // Menu listeners are attached as given, so tapping a row does not dismiss the
                // dialog unless the listener does.
                txt.setOnClickListener(bmBean.listener);
                contentContainer.addView(txt);
                // A separator follows every row except the last, so three entries give three rows
                // and two lines; with no entries the container holds only the title, if any.
                if (i != p.menuList.size() - 1) {
                    line = new View(p.context);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(0xffced2d6);
                    contentContainer.addView(line);
                }
            }

            //设置取消文字
            if (!TextUtils.isEmpty(p.cancelText)) {
                btnCancel.setText(p.cancelText);
            }
            //设置监听事件
            if (p.cancelListener != null) {
                btnCancel.setOnClickListener(p.cancelListener);
            } else {
                //默认是方法是关闭
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(bottomDialogView);
            // canCancel governs both touches outside the window and the back key.
            dialog.setCanceledOnTouchOutside(canCancel);
            dialog.setCancelable(canCancel);
            return dialog;
        }
    }

    /**
     * 菜单项
     */
    private static class BottomMenu {

        public String funName;
        public View.OnClickListener listener;

        public BottomMenu(String funName, View.OnClickListener listener) {
            this.funName = funName;
            this.listener = listener;
        }
    }

    public static class Params {
        private Context context;

        //菜单列表
        private final List<BottomMenu> menuList = new ArrayList<>();

        //菜单标题
        private CharSequence menuTitle;

        //取消的显示文字
        private String cancelText;

        //单击事件
        private View.OnClickListener cancelListener;
    }
}
