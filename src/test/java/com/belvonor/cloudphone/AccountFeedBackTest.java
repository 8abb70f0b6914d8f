package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.AccountTestSupport.type;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.belvonor.cloudphone.ui.setting.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountFeedBackTest {

    @Test
    public void anEmptyContactIsRefusedThenTheFeedbackIsSent() throws Exception {
        AccountTestSupport.signIn("user2");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(feedback, R.id.question_edit, "画面卡顿");
        type(feedback, R.id.tel_edit, "13800000002");
        tap(feedback.findViewById(R.id.check_submit));
        assertEquals("请输入联系人", toast());

        tap(feedback.findViewById(R.id.question_type));
        tap(((PopupWindow) AccountTestSupport.field(feedback, "questionWindow")).getContentView().findViewById(R.id.question_type_2));
        type(feedback, R.id.contacts_edit, "李四");
        tap(feedback.findViewById(R.id.check_submit));
        waitFor(feedback::isFinishing);
        String sent = api.log().get(api.log().size() - 1);
        assertTrue(sent, sent.startsWith("feedback user2") && sent.contains("\"feedback_type\":2") && sent.contains("李四"));
    }
}
