/*
 * Collects a feedback report (question text, category, contact name, phone and optional email) and
 * posts it with the stored JWT through PhoneService.feedBack. initData wires the views: a
 * TextWatcher keeps a character counter, a bottom PopupWindow writes the chosen category into
 * checkType, and the submit button checks the required fields before feedBackSubmit sends the
 * request. suggestions and checkType are fields, so the request carries whatever the listeners
 * last stored there. A 200 or 201 reply closes the screen; any other reply or a network failure
 * keeps it open with a toast.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.FeedBackContent;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity {
    private static final String TAG = "FeedBackActivity";
    private Button submit;
    private EditText questionContent;
    private TextView wordNumTv;
    private TextView questionTypeTv;
    private String suggestions;
    private EditText contactsEt;
    private EditText telEt;
    private EditText emailEt;
    private PopupWindow questionWindow;

    //反馈类型
    private int checkType = 1;
    /**
     * Read once in initData and reused for the request header, so a token saved later is not
     * picked up until the activity is recreated.
     */
    private Token token;

    /**
     * BaseActivity hooks: this screen shows the toolbar, whose title is set in initData, and is
     * not full screen.
     */
    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Paints the status and navigation bars white to match the page.
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.setNavigationBarColor(getResources().getColor(R.color.white));
        setTitleText(R.string.toolbar_title_feedback);
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        submit = findViewById(R.id.check_submit);
        LinearLayout questionType = findViewById(R.id.question_type);
        LinearLayout usualQuestion = findViewById(R.id.usual_question);
        questionTypeTv = findViewById(R.id.question_type_check);
        questionContent = findViewById(R.id.question_edit);
        contactsEt = findViewById(R.id.contacts_edit);
        telEt = findViewById(R.id.tel_edit);
        emailEt = findViewById(R.id.email_edit);
        wordNumTv = findViewById(R.id.edit_num);

        // The popup is built on the first tap and reused after that.
        questionType.setOnClickListener(view -> initAlertDialog());

        questionContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so the counter shows its total length, e.g.
                // "37/500". This watcher does not limit input.
                wordNumTv.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Checks run in the order question, contact, phone, so only the first empty field gets a
        // toast; email may be left empty. Text made only of spaces passes, because only "" is
        // rejected.
        submit.setOnClickListener(view -> {
            suggestions = questionContent.getText().toString();
            String contacts = contactsEt.getText().toString();
            String tel = telEt.getText().toString();
            String email = emailEt.getText().toString();

            // toString() never returns null, so only the empty-string test can trigger here.
            if (suggestions == null || suggestions.equals("")) {
                ToastUtils.showCustomToast("请输入您的问题");
            } else {
                if (contacts.equals("")) {
                    ToastUtils.showCustomToast("请输入联系人");
                } else {
                    if (tel.equals("")) {
                        ToastUtils.showCustomToast("请输入手机号");
                    } else {
                        feedBackSubmit(contacts, tel, email);
                    }
                }

            }
        });
        usualQuestion.setOnClickListener(view -> startActivity(new Intent(FeedBackActivity.this, UsualQuestionActivity.class)));
    }

    private void feedBackSubmit(String contacts, String tel, String email) {
        // suggestions and checkType are read at call time, so the current text and the last chosen
        // category are sent. Callback<Void> means no response body is parsed.
        ApiClient.getClient().create(PhoneService.class).feedBack(token.getJWT(), new FeedBackContent(suggestions, checkType, contacts, tel, email)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                int code = response.code();
                LogUtils.i(TAG, "意见反馈已提交 code为 " + code + " result " + response.message().toString());
                // Both 200 and 201 count as success; only then does the activity finish.
                if (code == 201 || code == 200) {
                    ToastUtils.showToast("反馈已提交");
                    finish();
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // onFailure covers requests that got no HTTP response at all, such as a dropped
                // connection.
                LogUtils.eTag(TAG, "向WEB端发送登录请求失败,错误原因：" + t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    public void initAlertDialog() {
        // The first call inflates the layout and attaches listeners; later calls only dim the
        // screen and show the same window. The lambdas read questionWindow when they run, which is
        // after the assignment below, so it is set by then.
        if (questionWindow == null) {
            //使用 LayoutInflater 获取布局控件
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_question_type, null);
            ImageView closeBtn = contentView.findViewById(R.id.close_btn);
            RadioGroup group = contentView.findViewById(R.id.question_type_rg);
            closeBtn.setOnClickListener(view -> questionWindow.dismiss());
            group.setOnCheckedChangeListener((radioGroup, i) -> {
                String selectType = "";
                // Radio ids map to checkType 1, 2 or 3. An unmatched id leaves checkType unchanged
                // and sets the label to "".
                switch (i) {
                    case R.id.question_type_1:
                        checkType = 1;
                        selectType = "问题反馈";
                        break;
                    case R.id.question_type_2:
                        checkType = 2;
                        selectType = "功能建议";
                        break;
                    case R.id.question_type_3:
                        checkType = 3;
                        selectType = "恢复出厂设置";
                        break;
                }
                questionTypeTv.setText(selectType);
                questionWindow.dismiss();
            });
            questionWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            questionWindow.setAnimationStyle(R.style.GroupMenuStyle);

            //点击外部消失
            questionWindow.setOutsideTouchable(true);
            //设置可以点击
            questionWindow.setFocusable(true);

            // Every way of closing (close button, selection or outside touch) goes through this
            // listener, so the dimming is always undone.
            questionWindow.setOnDismissListener(() -> backgroundAlpha(1f));

            // Lets the popup be placed without being clipped to the screen bounds.
            questionWindow.setClippingEnabled(false);

        }
        // Dims the activity window to half opacity while the popup is up.
        backgroundAlpha(0.5f);//阴影部分
        questionWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0 ,0);

    }
    public void backgroundAlpha(float f) {
        // Changes the alpha of the activity's own window rather than a separate overlay, and
        // resets the window animation style on each call.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = f;
        this.getWindow().setWindowAnimations(R.style.ClipboardStyle);
        this.getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        dismissAutoDialog();
        super.onDestroy();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.setting_feedback;
    }
}
