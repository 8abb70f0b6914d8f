package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.AccountTestSupport.type;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.ui.setting.FeedBackActivity;
import com.belvonor.cloudphone.ui.setting.UsualQuestionActivity;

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

    @Test
    public void theUsualQuestionsShowAndOpen() throws Exception {
        AccountTestSupport.signIn("user2");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        tap(feedback.findViewById(R.id.usual_question));
        UsualQuestionActivity questions = Robolectric.buildActivity(UsualQuestionActivity.class,
                StartTestSupport.nextStarted(feedback)).setup().get();
        RecyclerView list = questions.findViewById(R.id.question_lv);
        assertEquals(7, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("1、如何购买云手机？", AccountTestSupport.text(questions, R.id.question_title));
        assertEquals(View.GONE, first.findViewById(R.id.question_answer).getVisibility());
        tap(first.findViewById(R.id.question_rl));
        waitFor(() -> list.getChildAt(0).findViewById(R.id.question_answer).getVisibility() == View.VISIBLE);
        assertTrue(StartTestSupport.texts(list.getChildAt(0)).contains("选择云手机使用场景"));
    }
}
