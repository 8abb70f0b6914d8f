/*
 * Shows a recommendation screen: an auto-looping image banner above a vertical list of news
 * entries, both filled from fixed data built in initData. onCreateView only inflates the layout
 * and binds the banner and RecyclerView. onViewCreated builds the data first and then creates the
 * adapters, because both adapters are handed banner_data and list_data. Tapping a banner page or a
 * list row goes through jumpWebView to InformationWebViewActivity; banner taps use a fixed title,
 * row taps use that row's title, and both use the same fixed link.
 */
package com.belvonor.cloudphone.ui.recommend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.recommend.entity.Information;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.RotateYTransformer;

import java.util.ArrayList;

public class RecommendFragment extends Fragment {

    private Banner banner;

    private RecyclerView recyclerView;

    private ArrayList<String> banner_data;

    private ArrayList<Information> list_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_recommend,container,false);
        banner = view.findViewById (R.id.main_banner);
        recyclerView = view.findViewById (R.id.main_rv);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        // Must run before the adapters below are built, since they receive banner_data and
        // list_data directly.
        initData ();
        banner.isAutoLoop (true); //自动循环
        banner.setIndicator (new CircleIndicator (getActivity ()));
        banner.setIndicatorSelectedColor (Color.WHITE); //选中的样式color
        banner.setPageTransformer (new RotateYTransformer()); //切页面动画
        //设置轮播图片
        banner.setAdapter (new BannerImageAdapter<String>(banner_data) {
            @Override
            public void onBindView (BannerImageHolder holder , String data , int position , int size) {
                // Glide loads the banner_data entry for this page, a URL string, into the holder's
                // image view.
                Glide.with (getContext()).load (data).into (holder.imageView);
            }
        });
        // Begins the loop enabled by isAutoLoop above, after the adapter has its data.
        banner.start (); //启动
        //设置点击事件
        banner.setOnBannerListener (new OnBannerListener () {
            @Override
            public void OnBannerClick (Object data , int position) {
                // The clicked data and position are not used, so every banner page opens the same
                // title and link.
                jumpWebView ("这是一个标题","https://mp.weixin.qq.com/s/vCtfzGGapfjkjyHzbx3elQ");
            }
        });

        RecommendAdapter adapter = new RecommendAdapter (list_data,getContext());
        adapter.setOnItemClickListener (new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (int position) {
                // position indexes list_data, the same list given to the adapter, so position 1
                // opens with the second entry's title.
                jumpWebView (list_data.get (position).title,"https://mp.weixin.qq.com/s/vCtfzGGapfjkjyHzbx3elQ");
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager (getContext ());
        linearLayoutManager.setOrientation (LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager (linearLayoutManager);
        recyclerView.setAdapter (adapter);

    }

    /**
     * Creates new lists on every call, so a recreated view gets the same data again rather than
     * appended duplicates.
     */
    private void initData(){
        banner_data = new ArrayList<> ();
        banner_data.add ("https://img1.baidu.com/it/u=1244238000,2910742920&fm=253&fmt=auto&app=138&f=JPEG?w=665&h=330");
        banner_data.add ("https://img0.baidu.com/it/u=905628623,2001068653&fm=253&fmt=auto&app=138&f=JPEG?w=900&h=383");
        banner_data.add ("https://img1.baidu.com/it/u=2093208647,1437695916&fm=253&fmt=auto&app=138&f=JPEG?w=700&h=400");
        banner_data.add ("https://i0.hdslb.com/bfs/archive/7c512d9595e5c4945802eaf820902489ec78b4b4.jpg");
        banner_data.add ("https://i1.hdslb.com/bfs/archive/cb09ae296db51aff6e1b9272a76926daa5ee55ac.png");

        /*recycle_data*/
        list_data = new ArrayList<> ();
        list_data.add (new Information ("【世界说】美媒：美国封禁TikTok无关国家安全 只为维护其科技全球统治地位","2023-4-17","http://img3.chinadaily.com.cn/images/202304/17/643d07f5a3105379f5709ade.png"));
        list_data.add (new Information ("ChatGPT渗入网络攻击背后：AI密码破解器可在60秒内攻破50%以上普通密码","2023-4-17","https://www.fromgeek.com/uploadfile/2023/0417/20230417318290.png"));
        list_data.add (new Information ("外媒：蒙大拿州众议院通过全面禁用TikTok法案，TikTok回应","2023-4-15","https://n.sinaimg.cn/spider20230415/245/w716h329/20230415/4ff3-5d9cb5c5bf9a84165512ffe45c3878ad.png"));
        list_data.add (new Information ("TIkTok跨境电商：TikTok优质内容创作","2023-4-15","https://p7.itc.cn/images01/20230415/3d9f11f0872a48c593633ed93c1caa83.png"));
        list_data.add (new Information ("TikTok for Business发布出海营销白皮书，激发全球电商增长","2022-9-23","https://www.fromgeek.com/uploadfile/pic2020/2022/0923/20220923152039356G.png"));
        list_data.add (new Information ("TikTok for Business发布出海营销白皮书，激发全球电商增长","2022-9-23","https://www.fromgeek.com/uploadfile/pic2020/2022/0923/20220923152039356G.png"));
        list_data.add (new Information ("TikTok for Business发布出海营销白皮书，激发全球电商增长","2022-9-23","https://www.fromgeek.com/uploadfile/pic2020/2022/0923/20220923152039356G.png"));
        list_data.add (new Information ("TikTok for Business发布出海营销白皮书，激发全球电商增长","2022-9-23","https://www.fromgeek.com/uploadfile/pic2020/2022/0923/20220923152039356G.png"));
        list_data.add (new Information ("TikTok for Business发布出海营销白皮书，激发全球电商增长","2022-9-23","https://www.fromgeek.com/uploadfile/pic2020/2022/0923/20220923152039356G.png"));

    }

    /**
     * Puts the link and title under the keys InformationWebViewActivity reads back, then starts it
     * from the host activity.
     */
    private void jumpWebView(String title, String link){
        Intent intent = new Intent(getActivity(), InformationWebViewActivity.class);
        intent.putExtra (InformationWebViewActivity.LOAD_URL,link);
        intent.putExtra (InformationWebViewActivity.TITLE_CONTENT,title);
        getActivity().startActivity(intent);
    }
}
