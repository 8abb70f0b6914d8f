/*
 * Runs the screen where the user manages groups of cloud phones, kept in two lists: groups whose
 * phone type is 1 (domestic) and all others (abroad). initData builds the views and calls
 * getGroupingListInfo, which fills both shared lists in place and refreshes their
 * GroupingListAdapters. Choosing a group calls getCloudPhoneListInfo, which attaches a
 * GroupingPhoneAdapter to that GroupingRes; selection callbacks then recount the chosen phones in
 * refreshTips. Create, rename, delete and move each open showAlertDialog and then send a Retrofit
 * request. Before any request, each of these methods needs a valid stored token; without one it
 * posts a TOKEN_UN_VALID EventBus event instead. The shared wait dialog is shown before a request
 * and dismissed in its callbacks.
 */
package com.belvonor.cloudphone.ui.phone;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.GroupingPhone;
import com.belvonor.cloudphone.data.GroupingPhoneListRes;
import com.belvonor.cloudphone.data.GroupingRes;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.GroupingBaseObj;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.adapter.GroupingListAdapter;
import com.belvonor.cloudphone.ui.adapter.GroupingMoveListAdapter;
import com.belvonor.cloudphone.ui.adapter.GroupingPhoneAdapter;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分组管理
 */
public class GroupingManagementActivity extends BaseActivity implements View.OnClickListener, GroupingListAdapter.OnItemClickEvent, GroupingPhoneAdapter.CloudPhoneOnSelectEvent {

    /**
     * Log tag for the error logged when the stored token is missing or not valid.
     */
    private static final String TAG = GroupingManagementActivity.class.getName();
    /**
     * Separator lines under the two group lists; onClick hides and shows each one together with
     * its list.
     */
    private View line1, line2;
    /**
     * Text in the bottom bar that refreshTips fills with the total number of selected phones.
     */
    private TextView selectTips;
    /**
     * Button in the bottom bar that starts selectCloudPhoneMove.
     */
    private TextView selectMove;
    // 国内分组列表
    private RecyclerView rvGroupingList1;
    // 国际分组列表
    private RecyclerView rvGroupingList2;
    // 新建分组
    private ImageView addGrouping1;
    /**
     * Create-group button for the second list; its dialog calls addGrouping with type 2.
     */
    private ImageView addGrouping2;
    // 返回
    private ImageView titleBack;
    // 国内分组标题区域
    private RelativeLayout groupTitleAreaDomestic;
    // 国际分组标题区域
    private RelativeLayout groupTitleAreaAbroad;
    // 选中 云手机、移动 区域
    private RelativeLayout rlSelectTipsArea;
    // 国内分组列表
    private ArrayList<GroupingRes> groupingResArrayList1;
    // 国际分组列表
    private ArrayList<GroupingRes> groupingResArrayList2;
    // 国内适配器
    private GroupingListAdapter groupingListAdapter1;
    // 国际适配器
    private GroupingListAdapter groupingListAdapter2;
    // 国内标题
    private TextView groupName1;
    // 国际标题
    private TextView groupName2;
    // 加载动画
    private DefaultWaitDialog loadingIndicatorView;
    // 请求异常界面
    private LinearLayout mRequestErrorView;

    /**
     * Holds the dialog built most recently by showAlertDialog; the confirm and cancel handlers
     * dismiss whatever dialog this field holds when they run.
     */
    private AlertDialog dialog;

    /**
     * Layout that holds both group lists, the bottom selection bar and the request-error view.
     */
    @Override
    protected int setLayoutId() {
        return R.layout.activity_grouping_management;
    }

    /**
     * Returns false; the layout supplies its own back view (toolbar_back), which initView wires to
     * finish().
     */
    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isNeedNavigation() {
        return true;
    }

    /**
     * initView must run before getGroupingListInfo, because the response callbacks use the
     * adapters, the lists and the wait dialog that initView creates.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        initView();
        getGroupingListInfo();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 加载异常重试
        findViewById(R.id.re_request_phone_list_tv).setOnClickListener(this);
        // Error view with a retry button; a failed list fetch shows it and a successful one hides
        // it.
        mRequestErrorView = findViewById(R.id.request_fail_view);
        line1 = findViewById(R.id.separate_line);
        line2 = findViewById(R.id.separate_line2);
        rvGroupingList1 = findViewById(R.id.rv_grouping_domestic);
        rvGroupingList2 = findViewById(R.id.rv_grouping_abroad);
        selectTips = findViewById(R.id.select_tips);
        selectMove = findViewById(R.id.select_move);
        titleBack = findViewById(R.id.toolbar_back);
        addGrouping1 = findViewById(R.id.create_group_domestic);
        addGrouping2 = findViewById(R.id.create_group_abroad);
        rlSelectTipsArea = findViewById(R.id.rl_select_cloud_phone);
        groupTitleAreaDomestic = findViewById(R.id.grouping_title_area_domestic);
        groupName1 = findViewById(R.id.group_name_domestic);
        groupName2 = findViewById(R.id.group_name_abroad);
        groupTitleAreaAbroad = findViewById(R.id.grouping_title_area_abroad);

        // One listener, this activity, handles every click here, and onClick tells them apart by
        // view id.
        titleBack.setOnClickListener(this);
        selectMove.setOnClickListener(this);
        addGrouping1.setOnClickListener(this);
        addGrouping2.setOnClickListener(this);
        groupTitleAreaDomestic.setOnClickListener(this);
        groupTitleAreaAbroad.setOnClickListener(this);

        // These list objects are created once and handed to the adapters below. The fetch
        // callbacks later fill them in place with clear() and add(), then call refreshList().
        groupingResArrayList1 = new ArrayList<GroupingRes>();
        groupingResArrayList2 = new ArrayList<GroupingRes>();

        // The numbers 1 and 2 are the same values the rest of this class uses as phoneType to
        // choose between the two lists.
        groupingListAdapter1 = new GroupingListAdapter(GroupingManagementActivity.this, 1, groupingResArrayList1, this);
        groupingListAdapter2 = new GroupingListAdapter(GroupingManagementActivity.this, 2, groupingResArrayList2, this);

        rvGroupingList1.setLayoutManager(new LinearLayoutManager(GroupingManagementActivity.this, LinearLayoutManager.VERTICAL, false));
        rvGroupingList2.setLayoutManager(new LinearLayoutManager(GroupingManagementActivity.this, LinearLayoutManager.VERTICAL, false));

        rvGroupingList1.setAdapter(groupingListAdapter1);
        rvGroupingList2.setAdapter(groupingListAdapter2);

        // initLoadingDialog shows the wait dialog at once, so it covers the first group-list fetch
        // that initData starts next.
        initLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        // Each case handles one view id registered in initView. Ids with no case here do nothing.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.grouping_title_area_domestic:
                // A title tap toggles the whole RecyclerView between GONE and VISIBLE. The
                // separator line and the arrow icon follow the same state.
                if (rvGroupingList1.getVisibility() == View.GONE) {
                    // 国内展开
                    clickParentGroup(groupName1, true);
                    rvGroupingList1.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                } else {
                    // 国内关闭
                    clickParentGroup(groupName1, false);
                    rvGroupingList1.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                }
                break;
            case R.id.grouping_title_area_abroad:
                if (rvGroupingList2.getVisibility() == View.GONE) {
                    // 国际展开
                    clickParentGroup(groupName2, true);
                    rvGroupingList2.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                } else {
                    // 国际关闭
                    clickParentGroup(groupName2, false);
                    rvGroupingList2.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
                break;
            // Retry fetches the list again and then shows the spinner. Retrofit delivers the
            // callback later on the main thread, so the spinner is up before the callback's
            // dismiss runs.
            case R.id.re_request_phone_list_tv:
                getGroupingListInfo();
                loadingIndicatorView.show();
                break;
            case R.id.select_move:
                // 选中移动
                selectCloudPhoneMove();
                break;
            case R.id.create_group_domestic:
                // Type 1 opens the text-input dialog. The index -1 and the null list are not used
                // in this mode, and clickConfirm is left empty because type 1 only calls
                // clickPositive.
                showAlertDialog(1, getResources().getString(R.string.grouping_new_title), getResources().getString(R.string.grouping_input_hint), false, -1, null, new AlertDialogBtnClickListener() {
                    @Override
                    public void clickConfirm(int index) {

                    }

                    @Override
                    public void clickPositive(String name) {
                        // Shows the spinner only if it is not already up; addGrouping's callbacks
                        // dismiss it on success, error or failure.
                        if (loadingIndicatorView != null && !loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.show();
                        }
                        // 新建分组
                        addGrouping(name, 1);
                    }

                    @Override
                    public void clickNegative() {
                        // Cancel hides the spinner if it happens to be showing; no request is
                        // sent.
                        if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.dismiss();
                        }
                    }
                });
                break;
            case R.id.create_group_abroad:
                // Same flow as the domestic button, but the new group is created through the
                // type-2 path of addGrouping.
                showAlertDialog(1, getResources().getString(R.string.grouping_new_title), getResources().getString(R.string.grouping_input_hint), false, -1, null, new AlertDialogBtnClickListener() {
                    @Override
                    public void clickConfirm(int index) {

                    }

                    @Override
                    public void clickPositive(String name) {
                        if (loadingIndicatorView != null && !loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.show();
                        }
                        // 新建分组
                        addGrouping(name, 2);
                    }

                    @Override
                    public void clickNegative() {
                        if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * @param tv
     * @param isExpand 展开还是关闭
     */
    private void clickParentGroup(TextView tv, boolean isExpand) {
        // Changes only the right-hand drawable of the title, showing an up arrow when expanded and
        // a down arrow when collapsed.
        Drawable drawable;
        if (isExpand) {
            // 展开状态
            drawable = getResources().getDrawable(R.mipmap.group_list_up);
            // setCompoundDrawables uses the drawable's own bounds, and a freshly loaded drawable
            // has empty bounds. Without setBounds the arrow would not be drawn.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            // 收起状态
            drawable = getResources().getDrawable(R.mipmap.group_list_down);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // Passes null for the left, top and bottom slots, so any drawables the title had there are
        // cleared.
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Collects the ids of selected phones for each list and counts how many groups hold a
     * selection. A move is offered only when exactly one group does. The groups with no selection
     * in the same list become the possible targets. Example: domestic groups A (2 phones
     * selected), B (none selected) and C (never opened). This gives cloudPhone1 with A's 2 ids,
     * select = 1 and targets [B, C]. If a group in the other list also had a selection, select
     * would be 2 and the user would only get a toast.
     */
    private void selectCloudPhoneMove() {
        ArrayList<Integer> cloudPhone1 = new ArrayList<Integer>();
        ArrayList<Integer> cloudPhone2 = new ArrayList<Integer>();

        // These locals shadow the fields with the same names. That is why the loops below read the
        // fields through this.
        ArrayList<GroupingRes> groupingResArrayList1 = new ArrayList<GroupingRes>();
        ArrayList<GroupingRes> groupingResArrayList2 = new ArrayList<GroupingRes>();

        int select = 0;

        for (GroupingRes r : this.groupingResArrayList1) {
            // A group that has never been opened has no GroupingPhoneAdapter, so it cannot hold a
            // selection and always counts as a target.
            if (r.getAdapter() != null) {
                ArrayList<Integer> selectPhoneList = r.getAdapter().getSelectCloudPhone();
                if (selectPhoneList.size() > 0) {
                    cloudPhone1.addAll(selectPhoneList);
                    // 记录选中分组数
                    select++;
                } else {
                    // 记录未选中分组
                    groupingResArrayList1.add(r);
                }
            } else {
                groupingResArrayList1.add(r);
            }
        }

        for (GroupingRes r : this.groupingResArrayList2) {
            if (r.getAdapter() != null) {
                ArrayList<Integer> selectPhoneList = r.getAdapter().getSelectCloudPhone();
                if (selectPhoneList.size() > 0) {
                    cloudPhone2.addAll(selectPhoneList);
                    // 记录选中分组数
                    select++;
                } else {
                    // 记录未选中分组
                    groupingResArrayList2.add(r);
                }
            } else {
                groupingResArrayList2.add(r);
            }
        }
        // select is 0 when nothing is chosen and 2 or more when phones come from several groups.
        // Both cases fall to the toast in the else branch.
        if (select == 1) {
            // With no other group in the selected group's region there is nowhere to move the
            // phones, so the user is told and no dialog opens.
            if ((cloudPhone1.size() == 0 && groupingResArrayList2.size() == 0) || (cloudPhone1.size() != 0 && groupingResArrayList1.size() == 0)) {
                ToastUtils.showToast(getString(R.string.group_move_null_tips));
                return;
            }
            // 选择移动类型
            if (cloudPhone1.size() != 0) {
                // In type 2, showAlertDialog passes clickConfirm the chosen group's id, not its
                // row, so index here is already the target group id for moveGrouping.
                showAlertDialog(2, getResources().getString(R.string.grouping_move_title), "", false, -1, groupingResArrayList1, new AlertDialogBtnClickListener() {
                    @Override
                    public void clickConfirm(int index) {
                        if (loadingIndicatorView != null && !loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.show();
                        }
                        // Hides the selection bar before the request. The adapters' selection
                        // state is not reset here.
                        rlSelectTipsArea.setVisibility(View.GONE);
                        // 执行移动操作
                        moveGrouping(cloudPhone1.stream().mapToInt(Integer::valueOf).toArray(), index, 1);
                    }

                    @Override
                    public void clickPositive(String name) {

                    }

                    @Override
                    public void clickNegative() {
                        if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.dismiss();
                        }
                    }
                });
            } else if (cloudPhone2.size() != 0) {
                // Same flow as above for a selection in the second list; moveGrouping then uses
                // its type-2 endpoint.
                showAlertDialog(2, getResources().getString(R.string.grouping_move_title), "", false, -1, groupingResArrayList2, new AlertDialogBtnClickListener() {
                    @Override
                    public void clickConfirm(int index) {
                        if (loadingIndicatorView != null && !loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.show();
                        }
                        rlSelectTipsArea.setVisibility(View.GONE);
                        // 执行移动操作
                        moveGrouping(cloudPhone2.stream().mapToInt(Integer::valueOf).toArray(), index, 2);
                    }

                    @Override
                    public void clickPositive(String name) {

                    }

                    @Override
                    public void clickNegative() {
                        if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                            loadingIndicatorView.dismiss();
                        }
                    }
                });
            }
        } else {
            // Dismisses any spinner left showing before the toast that asks the user to pick
            // phones from exactly one group.
            if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                loadingIndicatorView.dismiss();
            }
            ToastUtils.showToast(getResources().getString(R.string.grouping_move_tips));
        }
    }

    /**
     * 请求分组列表
     */
    private void getGroupingListInfo() {
        // Every request method in this class starts with this token check. Only a non-null, valid
        // token lets the call go out.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            // The user id is read from preferences with a default of 0 and cast to int; the
            // request body is built from it.
            int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
            GroupingRes req = new GroupingRes(userId);
            ApiClient.getClient().create(PhoneService.class)
                    .getGroupingList(token.getJWT(), req)
                    .enqueue(new Callback<GroupingBaseObj<List<GroupingRes>>>() {
                        @Override
                        public void onResponse(Call<GroupingBaseObj<List<GroupingRes>>> call, Response<GroupingBaseObj<List<GroupingRes>>> response) {
                            // Success needs both a parsed body and code 200 inside it. A
                            // successful HTTP status alone is not enough.
                            if (response.body() != null && response.body().getCode() == 200) {
                                GroupingBaseObj<List<GroupingRes>> res = response.body();
                                // Both lists are cleared and rebuilt from the response. A group
                                // with phone type 1 goes to the first list and any other value
                                // goes to the second. The GroupingRes objects from the server
                                // replace the earlier ones, including any phone adapters attached
                                // to them.
                                groupingResArrayList1.clear();
                                groupingResArrayList2.clear();
                                for (GroupingRes r : res.getData()) {
                                    if (r.getPhoneType() == 1) {
                                        groupingResArrayList1.add(r);
                                    } else {
                                        groupingResArrayList2.add(r);
                                    }
                                }
                                // Hides the error view after a good response.
                                mRequestErrorView.setVisibility(View.GONE);
                                // Both adapters are refreshed because either list may have
                                // changed.
                                groupingListAdapter1.refreshList();
                                groupingListAdapter2.refreshList();
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            } else {
                                // On an error code, the error view with its retry button replaces
                                // both group lists.
                                mRequestErrorView.setVisibility(View.VISIBLE);
                                rvGroupingList1.setVisibility(View.GONE);
                                rvGroupingList2.setVisibility(View.GONE);
                                // Retrofit returns a null body for non-2xx responses, so a server
                                // message is shown only when a body was parsed.
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GroupingBaseObj<List<GroupingRes>>> call, Throwable t) {
                            // Reached on network errors or when the response cannot be converted.
                            // The user sees the exception message and the retry view.
                            ToastUtils.showToast(t.getMessage());
                            if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                loadingIndicatorView.dismiss();
                            }
                            mRequestErrorView.setVisibility(View.VISIBLE);
                            rvGroupingList1.setVisibility(View.GONE);
                            rvGroupingList2.setVisibility(View.GONE);
                        }
                    });
        } else {
            // With no valid token, nothing is requested. The event lets code outside this screen
            // react to the expired login.
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 获取手机列表
     *
     * @param index     index位置
     * @param phoneType 手机类型
     */
    private void getCloudPhoneListInfo(int index, int phoneType) {
        // Loads the phones of the group at the given position and attaches a new
        // GroupingPhoneAdapter to that GroupingRes. phoneType 1 reads from the first list and any
        // other value from the second. The selection events of the new adapter come back to this
        // activity through onSelectItem.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            // The phone_type and group_id parameters come from the GroupingRes itself, so the
            // request matches the group the user tapped.
            if (phoneType == 1) {
                params.put("phone_type", groupingResArrayList1.get(index).getPhoneType());
                params.put("group_id", groupingResArrayList1.get(index).getGroupId());
                ApiClient.getClient().create(PhoneService.class)
                        .getGroupingPhoneList(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj<GroupingPhoneListRes>>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj<GroupingPhoneListRes>> call, Response<GroupingBaseObj<GroupingPhoneListRes>> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    // On code 200, the data object is assumed to be present and
                                    // its rows become the phone list for the group.
                                    ArrayList<GroupingPhone> res = response.body().getData().getRows();
                                    // index is read again when the response arrives, so it refers
                                    // to whichever group sits at that position at that moment.
                                    GroupingPhoneAdapter groupingPhoneAdapter = new GroupingPhoneAdapter(GroupingManagementActivity.this, res, groupingResArrayList1.get(index).getGroupId(), phoneType, GroupingManagementActivity.this);
                                    // Replacing the adapter also drops any selection made in the
                                    // group's previous adapter. refreshTips and
                                    // selectCloudPhoneMove read only the current one.
                                    groupingResArrayList1.get(index).setAdapter(groupingPhoneAdapter);
                                    // Marks the group as expanded, and refreshList makes the outer
                                    // adapter draw its phone list.
                                    groupingResArrayList1.get(index).setShowList(true);
                                    // 刷新列表
                                    groupingListAdapter1.refreshList();
                                    if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                        loadingIndicatorView.dismiss();
                                    }
                                } else {
                                    if (response.body() != null) {
                                        ToastUtils.showToast(response.body().getMessage());
                                    }
                                    if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                        loadingIndicatorView.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj<GroupingPhoneListRes>> call, Throwable t) {
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                                ToastUtils.showToast(t.getMessage());
                            }
                        });
            } else {
                // The second list follows the same steps, but refreshes groupingListAdapter2.
                params.put("phone_type", groupingResArrayList2.get(index).getPhoneType());
                params.put("group_id", groupingResArrayList2.get(index).getGroupId());
                ApiClient.getClient().create(PhoneService.class)
                        .getGroupingPhoneList(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj<GroupingPhoneListRes>>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj<GroupingPhoneListRes>> call, Response<GroupingBaseObj<GroupingPhoneListRes>> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    ArrayList<GroupingPhone> res = response.body().getData().getRows();
                                    GroupingPhoneAdapter groupingPhoneAdapter = new GroupingPhoneAdapter(GroupingManagementActivity.this, res, groupingResArrayList2.get(index).getGroupId(), phoneType, GroupingManagementActivity.this);
                                    groupingResArrayList2.get(index).setAdapter(groupingPhoneAdapter);
                                    groupingResArrayList2.get(index).setShowList(true);
                                    // 刷新列表
                                    groupingListAdapter2.refreshList();
                                    if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                        loadingIndicatorView.dismiss();
                                    }
                                } else {
                                    if (response.body() != null) {
                                        ToastUtils.showToast(response.body().getMessage());
                                    }
                                    if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                        loadingIndicatorView.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj<GroupingPhoneListRes>> call, Throwable t) {
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                                ToastUtils.showToast(t.getMessage());
                            }
                        });
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 新建分组
     *
     * @param groupingName 分组名称
     * @param groupingType 分组类型
     */
    private void addGrouping(String groupingName, int groupingType) {
        // Creates a group. Type 1 calls createGrouping and any other type calls the second create
        // endpoint; both send the same user_id and group_name parameters.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("group_name", groupingName);
            if (groupingType == 1) {
                ApiClient.getClient().create(PhoneService.class)
                        .createGrouping(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj<GroupingRes>>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj<GroupingRes>> call, Response<GroupingBaseObj<GroupingRes>> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    GroupingRes res = response.body().getData();
                                    // The name the user typed is written onto the returned group,
                                    // so the row shows it even if the response data has no name.
                                    res.setGroupName(groupingName);
                                    // The new group is appended to the end of the list, and the
                                    // full list is not fetched again.
                                    groupingResArrayList1.add(res);
                                }
                                // 刷新列表
                                groupingListAdapter1.refreshList();
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj<GroupingRes>> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        });
            } else {
                // Same handling for the second list, through its own create endpoint.
                ApiClient.getClient().create(PhoneService.class)
                        .createGroupingBaidu(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj<GroupingRes>>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj<GroupingRes>> call, Response<GroupingBaseObj<GroupingRes>> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    GroupingRes res = response.body().getData();
                                    res.setGroupName(groupingName);
                                    groupingResArrayList2.add(res);
                                }
                                // 刷新列表
                                groupingListAdapter2.refreshList();
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj<GroupingRes>> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        });
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 删除分组
     *
     * @param index     index
     * @param phoneType 手机类型
     */
    private void deleteGrouping(int index, int phoneType) {
        // Deletes one group by sending its id as a single-element "ids" array. On success, the
        // full group list is fetched again, so positions in both lists line up with the server
        // once more.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (phoneType == 1) {
                // The group id is looked up from the index when the request is built, before any
                // later change to the list.
                params.put("ids", new int[]{groupingResArrayList1.get(index).getGroupId()});
                ApiClient.getClient().create(PhoneService.class)
                        .deleteGrouping(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj> call, Response<GroupingBaseObj> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    // Fetches again instead of removing the row locally;
                                    // getGroupingListInfo rebuilds both lists and both adapters.
                                    getGroupingListInfo();
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                            }
                        });
            } else {
                // Type-2 groups are deleted through the second delete endpoint, with the same
                // parameters.
                params.put("ids", new int[]{groupingResArrayList2.get(index).getGroupId()});
                ApiClient.getClient().create(PhoneService.class)
                        .deleteGroupingBaidu(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj> call, Response<GroupingBaseObj> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    getGroupingListInfo();
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                            }
                        });
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 更新分组名
     *
     * @param index        index位置
     * @param groupingName 分组名称
     * @param phoneType    手机类型
     */
    private void updateGroupingName(int index, String groupingName, int phoneType) {
        // Renames a group. The local GroupingRes gets the new name only after a code-200 reply,
        // and the list is redrawn either way.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The name arrives untrimmed; showAlertDialog rejects only names that are blank after
            // trimming.
            params.put("group_name", groupingName);
            params.put("user_id", userId);
            if (phoneType == 1) {
                // "id" holds the group id taken from the list at the time of the call.
                params.put("id", groupingResArrayList1.get(index).getGroupId());
                ApiClient.getClient().create(PhoneService.class)
                        .updateGrouping(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj> call, Response<GroupingBaseObj> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    // The name is changed locally only after the server accepts
                                    // it, so a rejected rename leaves the old name on screen.
                                    groupingResArrayList1.get(index).setGroupName(groupingName);
                                }
                                // 刷新列表
                                groupingListAdapter1.refreshList();
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        });
            } else {
                // Type-2 groups are renamed through the second update endpoint.
                params.put("id", groupingResArrayList2.get(index).getGroupId());
                ApiClient.getClient().create(PhoneService.class)
                        .updateGroupingBaidu(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj> call, Response<GroupingBaseObj> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    groupingResArrayList2.get(index).setGroupName(groupingName);
                                }
                                // 刷新列表
                                groupingListAdapter2.refreshList();
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        });
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * @param cloudPhoneArr 需要移动的云手机ID
     * @param groupId       移动到分组ID
     * @param phoneType     手机类型
     */
    private void moveGrouping(int[] cloudPhoneArr, int groupId, int phoneType) {
        // Moves the given phone ids into the target group. groupId is the group's server id, which
        // selectCloudPhoneMove gets from the dialog, and not a list position. phoneType 1 uses
        // moveGrouping and any other value uses the second move endpoint, with the same "phoneids"
        // and "group_id" parameters.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phoneids", cloudPhoneArr);
            params.put("group_id", groupId);
            if (phoneType == 1) {
                ApiClient.getClient().create(PhoneService.class)
                        .moveGrouping(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj> call, Response<GroupingBaseObj> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    // 更新列表
                                    getGroupingListInfo();
                                }
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        });
            } else {

                ApiClient.getClient().create(PhoneService.class)
                        .moveGroupingBaidu(token.getJWT(), params)
                        .enqueue(new Callback<GroupingBaseObj>() {
                            @Override
                            public void onResponse(Call<GroupingBaseObj> call, Response<GroupingBaseObj> response) {
                                if (response.body() != null && response.body().getCode() == 200) {
                                    // 更新列表
                                    getGroupingListInfo();
                                }
                                if (response.body() != null) {
                                    ToastUtils.showToast(response.body().getMessage());
                                }
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<GroupingBaseObj> call, Throwable t) {
                                ToastUtils.showToast(t.getMessage());
                                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                                    loadingIndicatorView.dismiss();
                                }
                            }
                        });
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 更新分组名称
     *
     * @param index     index位置
     * @param phoneType 手机类型
     */
    @Override
    public void onClickUpdateName(int index, int phoneType) {
        // Inside the anonymous listener, clickConfirm's own parameter shadows index. clickPositive
        // has no such parameter, so updateGroupingName receives this method's index and phoneType.
        showAlertDialog(1, getResources().getString(R.string.grouping_update_name), getResources().getString(R.string.grouping_input_hint), false, -1, null, new AlertDialogBtnClickListener() {
            @Override
            public void clickConfirm(int index) {

            }

            @Override
            public void clickPositive(String name) {
                if (loadingIndicatorView != null && !loadingIndicatorView.isShowing()) {
                    loadingIndicatorView.show();
                }
                updateGroupingName(index, name, phoneType);
            }

            @Override
            public void clickNegative() {
                if (loadingIndicatorView != null && loadingIndicatorView.isShowing()) {
                    loadingIndicatorView.dismiss();
                }
            }
        });
    }

    /**
     * 删除分组
     *
     * @param index     index位置
     * @param groupName 分组名称
     * @param phoneType 手机类型
     */
    @Override
    public void onClickDelete(int index, String groupName, int phoneType) {
        // Opens a type-0 confirmation dialog whose message is the delete text formatted with the
        // group name. The index passed here comes back through clickConfirm and goes on to
        // deleteGrouping.
        showAlertDialog(0, getResources().getString(R.string.grouping_delete_title), String.format(getResources().getString(R.string.grouping_delete_tips), groupName), false, index, null, new AlertDialogBtnClickListener() {
            @Override
            public void clickConfirm(int index) {
                // The wait dialog is not shown in this flow, and cancelling does nothing, so
                // clickNegative is left empty.
                deleteGrouping(index, phoneType);
            }

            @Override
            public void clickPositive(String name) {

            }

            @Override
            public void clickNegative() {

            }
        });
    }

    /**
     * 列表全选
     */
    @Override
    public void onClickSelectAll(int index, int phoneType) {
        // 刷新底部选中区域
        refreshTips();
    }

    /**
     * 展开列表
     */
    @Override
    public void onClickChoose(int index, int phoneType) {
        // The phone list is fetched each time a group is chosen, and the result replaces the
        // group's previous phone adapter.
        getCloudPhoneListInfo(index, phoneType);
    }

    @Override
    public void onSelectItem(int groupId, int index, boolean isSelectALl, int phoneType) {
        if (phoneType == 1) {
            if (!isSelectALl) {
                for (GroupingRes res : groupingResArrayList1) {
                    if (res.getGroupId() == groupId) {
                        res.setSelectAll(false);
                    }
                }
            }
            // The whole outer adapter is redrawn so the group header shows the changed select-all
            // flag.
            groupingListAdapter1.notifyDataSetChanged();
        } else {
            if (!isSelectALl) {
                for (GroupingRes res : groupingResArrayList2) {
                    if (res.getGroupId() == groupId) {
                        res.setSelectAll(false);
                    }
                }
            }
            groupingListAdapter2.notifyDataSetChanged();
        }
        // 刷新底部选中区域
        refreshTips();
    }

    /**
     * 刷新选中状态区域
     */
    private void refreshTips() {
        // Adds up the selected phones across every group in both lists, and a group without a
        // phone adapter adds 0. Example: domestic groups with 2 and 0 selected plus an abroad
        // group with 3 give total = 5, the bar is shown and its text reads 5.
        int total = 0;
        for (GroupingRes res : groupingResArrayList1) {
            int count = 0;
            if (res.getAdapter() == null) {
                count = 0;
            } else {
                count = res.getAdapter().getSelectCloudPhone().size();
            }
            if (count > 0) {
                total += count;
            }
        }
        for (GroupingRes res : groupingResArrayList2) {
            int count = 0;
            if (res.getAdapter() == null) {
                count = 0;
            } else {
                count = res.getAdapter().getSelectCloudPhone().size();
            }
            if (count > 0) {
                total += count;
            }
        }
        // The bar is shown only while at least one phone is selected. The text below is updated in
        // both cases, so it reads 0 after the last phone is deselected.
        if (total > 0) {
            rlSelectTipsArea.setVisibility(View.VISIBLE);
        } else {
            rlSelectTipsArea.setVisibility(View.GONE);
        }
        selectTips.setText(String.format(getResources().getString(R.string.selected_grouping_phone), total));
    }

    /**
     * Builds and shows one of three dialogs from the same layout. Type 0 is a confirmation with
     * message text, type 1 is a name input and type 2 is a list for choosing a group. Each type
     * shows only its own view and hides the other two. index is used only by type 0 and
     * groupingResArrayList only by type 2. The dialog is stored in the dialog field, which the
     * button handlers dismiss.
     */
    public void showAlertDialog(int type, String dialogTitle, String mHint, boolean canceledOnTouchOutside, int index, ArrayList<GroupingRes> groupingResArrayList, AlertDialogBtnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_grouping_add, null);// 自定义对话框
        EditText et = v.findViewById(R.id.grouping_add_edit_input);
        TextView title = v.findViewById(R.id.grouping_add_edit_title);
        TextView confirm = v.findViewById(R.id.grouping_add_edit_confirm);
        TextView cancel = v.findViewById(R.id.grouping_add_edit_cancel);
        TextView defaultTips = v.findViewById(R.id.grouping_add_tv_tips);
        RecyclerView rv = v.findViewById(R.id.grouping_add_list);
        // Created only for type 2. The final copy below lets the confirm lambda read it; for other
        // types it stays null and the lambda never reads it.
        GroupingMoveListAdapter groupingMoveListAdapter = null;
        switch (type) {
            case 0:
                defaultTips.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                break;
            case 1:
                // Type 1 shows the edit text and hides the message and list views further down
                // this case.
                et.setVisibility(View.VISIBLE);
                // 监听文本框内容变化，并设置最大输入字数
                et.addTextChangedListener(new TextWatcher() {
                    // maxLen counts weighted units from calculateLength. ASCII characters cost 1
                    // and other characters cost 2, so 30 allows 30 ASCII characters or 15 Chinese
                    // ones.
                    private int editStart;
                    private int editEnd;
                    private int maxLen = 30;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The caret positions are captured before any change, because the
                        // truncation below deletes characters just before the caret.
                        editStart = et.getSelectionStart();
                        editEnd = et.getSelectionEnd();
                        // The watcher removes itself before editing. Otherwise the deletions and
                        // setText would call afterTextChanged again from inside itself.
                        et.removeTextChangedListener(this);
                        // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
                        if (!TextUtils.isEmpty(et.getText())) {
                            et.getText().toString().trim();
                            // Deletes one character before the caret at a time until the weighted
                            // length fits. Example: 15 Chinese characters (30 units) plus one more
                            // typed at the end give 32. One deletion at editStart - 1 removes the
                            // new character and leaves 30, which ends the loop.
                            while (calculateLength(s.toString()) > maxLen) {
                                // 当输入字符个数超过限制的大小时，进行截断操作
                                s.delete(editStart - 1, editEnd);
                                editStart--;
                                editEnd--;
                            }
                        }
                        // setText moves the caret, so setSelection puts it back at the adjusted
                        // editStart, and then the watcher is attached again.
                        et.setText(s);
                        et.setSelection(editStart);
                        et.addTextChangedListener(this);
                    }

                    // Counts UTF-16 chars. Any char at or above 0x80 counts 2 and every other char
                    // counts 1. For example, "ab中" gives 1 + 1 + 2 = 4.
                    private int calculateLength(String etstring) {
                        char[] ch = etstring.toCharArray();
                        int varlength = 0;
                        for (int i = 0; i < ch.length; i++) {
                            // 中文及其他非ASCII字符算两个长度，ASCII字符算一个长度
                            if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F) || (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x80) { // 中文字符
                                varlength += 2;
                            } else {
                                varlength++;
                            }
                        }
                        return varlength;
                    }
                });
                defaultTips.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                break;
            case 2:
                et.setVisibility(View.GONE);
                defaultTips.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                groupingMoveListAdapter = new GroupingMoveListAdapter(GroupingManagementActivity.this, groupingResArrayList);
                rv.setLayoutManager(new LinearLayoutManager(GroupingManagementActivity.this, LinearLayoutManager.VERTICAL, false));
                rv.setAdapter(groupingMoveListAdapter);
                break;
        }
        // The hint is set on both views whatever the type. In type 0 the edit text is empty, so
        // the message passed as mHint shows in defaultTips as its hint.
        et.setHint(mHint);
        defaultTips.setHint(mHint);
        title.setText(dialogTitle);
        GroupingMoveListAdapter finalGroupingMoveListAdapter = groupingMoveListAdapter;
        // Type 1 rejects input that is blank after trimming with a toast and keeps the dialog
        // open, but passes the untrimmed text on. Type 2 does nothing until a row is chosen
        // (getSelectIndex returns -1 before that), then passes that group's id. Type 0 passes back
        // the index it was given.
        confirm.setOnClickListener(confirmView -> {
            switch (type) {
                case 1:
                    if (et.getText().toString().trim().isEmpty()) {
                        ToastUtils.showToast(getResources().getString(R.string.grouping_input_null));
                        return;
                    }
                    listener.clickPositive(et.getText().toString());
                    dialog.dismiss();
                    break;
                case 2:
                    int selectIndex = finalGroupingMoveListAdapter.getSelectIndex();
                    if (selectIndex == -1) {
                        return;
                    }
                    listener.clickConfirm(groupingResArrayList.get(selectIndex).getGroupId());
                    dialog.dismiss();
                    break;
                case 0:
                    listener.clickConfirm(index);
                    dialog.dismiss();
                    break;
            }
        });
        // Cancel always calls clickNegative before closing, so the caller can hide the spinner it
        // may have shown.
        cancel.setOnClickListener(cancelView -> {
            listener.clickNegative();
            dialog.dismiss();
        });

        // The listeners above read the dialog field only when clicked, and by then it has been
        // assigned here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        dialog = builder.create();
        // A transparent window background leaves only the custom layout visible as the dialog's
        // shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Only outside touches are controlled here. The back key can still close the dialog, and
        // closing it that way does not call clickNegative.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private void initLoadingDialog() {
        // The wait dialog is shared by every request in this class and is shown at once to cover
        // the first list load.
        loadingIndicatorView = new DefaultWaitDialog(this, getWindowManager());
        if (loadingIndicatorView != null && !loadingIndicatorView.isShowing()) {
            loadingIndicatorView.show();
        }
    }

    /**
     * Button callbacks for showAlertDialog. clickConfirm gets the index for type 0 or the chosen
     * group id for type 2, clickPositive gets the entered text for type 1, and clickNegative runs
     * on cancel for every type.
     */
    public interface AlertDialogBtnClickListener {
        void clickConfirm(int index);

        void clickPositive(String phoneName);

        void clickNegative();
    }

}
