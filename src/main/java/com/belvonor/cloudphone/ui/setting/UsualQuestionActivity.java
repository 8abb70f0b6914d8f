/*
 * Shows a fixed list of frequently asked questions about the cloud phone service in a vertical
 * RecyclerView. initData builds the seven question-and-answer entries first, then hands that list
 * to QuestionListAdapter. initQuestionList must therefore run before the adapter is created, or
 * the adapter would receive null.
 */
package com.belvonor.cloudphone.ui.setting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.UsualQuestion;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.adapter.QuestionListAdapter;

import java.util.ArrayList;

public class UsualQuestionActivity extends BaseActivity {


    private RecyclerView questionRv;

    /**
     * Filled once by initQuestionList; each entry pairs a numbered question with its answer text.
     */
    private ArrayList<UsualQuestion> datas;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_usual_question;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.usual_question);
        initQuestionList();
        QuestionListAdapter adapter = new QuestionListAdapter(datas);
        questionRv = findViewById(R.id.question_lv);
        // Vertical and not reversed, so entries appear top to bottom in their numbered order.
        questionRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        questionRv.setAdapter(adapter);

    }


    /**
     * Entries are hardcoded Chinese text covering buying, getting support, renewal, data kept for
     * two days after expiry, storage use, data traffic and lag. Answers 1 and 3 splice in the
     * R.string.cloud_phone label, so the page name they mention matches the localized string.
     */
    private void initQuestionList() {
        datas = new ArrayList<>();
        datas.add(new UsualQuestion("1、如何购买云手机？", "在“我的”页面点击“购买”按钮进入购买页面，选择云手机使用场景、需要访问的国家和城市、配置信息、套餐信息以及支付方式，然后就可以支付购买了，购买成功后在“" + getString(R.string.cloud_phone) + "”页面可以查看到新购买的云手机。"));
        // Newline characters put each numbered step of this answer on its own line, as in entry 7.
        datas.add(new UsualQuestion("2、使用云手机过程中遇到了问题怎么办？", "（1）在“我的”页面点击“联系客服”，将企业微信二维码图片保存下来后，进入到微信中扫码添加，会有专门的客服人员帮您解决问题；\n（2）在“我的”页面点击“帮助与反馈”，点击“建议反馈”，提交问题工单，我们的工作人员将尽快联系您并且帮助您解决问题。"));
        datas.add(new UsualQuestion("3、购买的云手机即将到期，如何延长使用时间？", "如果想延长云手机使用时间，在“我的”页面点击“续费”按钮进入续费页面，选择续费的场景、套餐、云手机以及支付方式，然后就可以支付了，支付成功后在“" + getString(R.string.cloud_phone) + "”页面可以查看到续费的云手机剩余使用时长已经延长。"));
        datas.add(new UsualQuestion("4、购买的云手机使用到期后，数据是否可以继续保留？", "购买的云手机到期后将无法继续使用，数据将会为您保留两天，两天内续费可以继续使用，两天到期后云手机将会被回收并且删除数据，无法再恢复。"));
        datas.add(new UsualQuestion("5、 在云手机中安装和使用应用会占用自己手机的空间吗？", "在云手机上安装和使用应用时产生的数据占用的是远端服务器的空间，不会占用自己手机的空间。"));
        datas.add(new UsualQuestion("6、在云手机内下载和播放视频会消耗自己手机的流量吗？", "在云手机内下载和播放视频时不会消耗自己手机的流量，如果使用云手机客户端观看云手机内播放的视频时需要将视频的显示内容传输到客户端，此时需要消耗自己手机的流量。"));
        datas.add(new UsualQuestion("7、云手机使用过程中画面卡顿怎么办？", "（1）请检查您的手机设备网络是否正常；\n（2）请检查您的手机设备内存是否充足；\n（3）请退出云手机，点击重启后再次进入云手机。"));

    }
}
