/*
 * Lets the user pick one local file and upload it. Files come from a media category, a fixed
 * directory or a text search. After upload, the activity either returns the download link to its
 * caller, or binds the file to the user account and sends it to the selected cloud phones. Every
 * scan goes through ScanFileManager with a callback that replaces mFileInfos and posts a message
 * to mHandler. The handler then switches between the loading, empty and list views and hands the
 * list to the adapter in mImptAdapterData. Selection lives in the adapters' current-select index
 * and in mCurrentFileInfo, and directory browsing keeps a stack in selectDirFileInfo. The upload
 * button leads to uploadFile, which starts FileUtil.uploadFile with mOnUploadListener; isUploading
 * blocks a second upload until a result or cancel arrives.
 */
package com.belvonor.cloudphone.ui.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.phone.GroupingManagementActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the loading dialog's dismiss listener, so closing the progress dialog cancels the
 * running upload through onDialogDismiss.
 */
public class FileListActivity extends BaseActivity implements LoadingDialog.OnDialogDismissListener {

    private static final String TAG = FileListActivity.class.getName();

    /**
     * Message codes handled by mHandler: category scans and search resets post UPDATE_FILES_DATA,
     * directory scans post UPDATE_DIRS_DATA, and text searches post UPDATE_SEARCH_DATA.
     */
    private static final int UPDATE_FILES_DATA = 11;
    private static final int UPDATE_DIRS_DATA = 12;
    private static final int UPDATE_SEARCH_DATA = 13;

    /**
     * Fixed directory scanned when file type tab 4 is chosen; QQ_PATH below is used the same way
     * for tab 5 (see searchFiles).
     */
    public static final String WEIXIN_PATH = "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/Download";
    public static final String QQ_PATH = "/storage/emulated/0/Android/data/com.tencent.mobileqq/tencent/qqfile_recv";

    /**
     * Intent extra keys: the first is read from the launching intent and echoed back in results;
     * the other two are written into the result intent after a non-list upload.
     */
    public static final String IS_MOBILE_PHONE_FILE_MANAGER = "is_mobile_phone_file_manager";
    public static final String IS_MOBILE_PHONE_FILE_NAME = "is_mobile_phone_file_name";
    public static final String DOWNLOAD_LINK = "downloadLink";

    private LinearLayout mUploadSearchBgLayout;
    private EditText mUploadSearchEt;
    private TextView mUploadFileSizeTv;
    private Button mUploadFileBt;
    private LoadingDialog mLoadingDialog;

    private RecyclerView mFileListRv;
    private View mEmptyView;
    private ImageView mLoadingIv;

    private GridLayoutManager mMGridLayoutManager;
    private RecyclerView mFileTypeRv;
    private RelativeLayout mBackItemLl;

    private FileAndDirAdapter mFileListsAdapter;
    private ImageAndVideoAdapter mImageAndVideoAdapter;
    private FileTypeAdapter mFileTypeAdapter;
    private FileInfoAdapterInterface mImptAdapterData;

    /**
     * Stack of directories the user has entered, innermost last; the back item pops it and is
     * shown only while it is non-empty.
     */
    List<FileInfo> selectDirFileInfo = new ArrayList<>();

    /**
     * List currently on screen; adapter click positions index into it. Scan callbacks replace the
     * whole reference rather than filling the existing list.
     */
    List<FileInfo> mFileInfos = new ArrayList<>();
    /**
     * File chosen for upload, or null when nothing is selected; every reset path (tab change,
     * search, back) sets it to null.
     */
    private FileInfo mCurrentFileInfo;
    /**
     * Directory being browsed; the back item rescans its fileParentPath, so it must be set
     * whenever a directory is pushed onto selectDirFileInfo.
     */
    private FileInfo mCurrentDirFileInfo;
    private File mLastFile;
    /**
     * Target path on the cloud phone; replaced by the dialog input (prefixed with "/sdcard")
     * before a list-flow upload and sent as distribute_path and path.
     */
    private String uploadPath = "/sdcard/MyDoc/";

    private boolean isMobilePhoneFileManager;
    private String ids;  // 所选手机id（设备编号或云手机id），多个手机id，以逗号分开。

    /**
     * Returned by FileUtil.uploadFile and kept so onDialogDismiss can clear it when the user
     * closes the progress dialog.
     */
    private DefaultDisposablePoolImpl mUploadFileDisposablePool;

    private boolean isUploading; //文件是否在上传，true: 在上传，false: 不在上传。

    /**
     * Kept in a field so clickSearchFiles can remove the previous watcher before adding a new one;
     * without that, each tap on search would add another watcher and every keystroke would start
     * several searches.
     */
    private TextWatcher mSearchTextWatcher;

    /**
     * Bound to the main looper so the view changes in handleMessage run on the UI thread,
     * whichever thread the ScanFileManager callbacks post from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            LogUtils.iTag(TAG, "fileInfos size:" + mFileInfos.size());
            switch (msg.what) {
                case UPDATE_FILES_DATA: {
                    // The type bar is GONE only in search mode, so a category result that arrives
                    // after the user switched to search is dropped and the search list stays
                    // empty.
                    if (mFileTypeRv.getVisibility() == View.GONE) {
                        mFileInfos.clear();
                    }
                    refreshRecyclerView();
                }
                break;

                case UPDATE_DIRS_DATA: {
                    if (mFileTypeRv.getVisibility() == View.GONE) {
                        mFileInfos.clear();
                    }
                    // Shows the back item once at least one directory has been entered; hiding it
                    // is done by the back click and by the reset paths.
                    if (selectDirFileInfo.size() > 0) {
                        mBackItemLl.setVisibility(View.VISIBLE);
                    }
                    refreshRecyclerView();
                }
                break;

                // Search results are shown as they arrive, without the search-mode clearing the
                // other two cases do.
                case UPDATE_SEARCH_DATA: {
                    refreshRecyclerView();
                }
                break;
                default:
            }

            super.handleMessage(msg);
        }
    };
    /**
     * With an empty list only the empty view is shown and the adapter keeps its old data hidden;
     * otherwise the list goes to whichever adapter mImptAdapterData currently points to.
     */
    private void refreshRecyclerView() {
        if (mFileInfos.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingIv.setVisibility(View.GONE);
            mFileListRv.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mLoadingIv.setVisibility(View.GONE);
            mFileListRv.setVisibility(View.VISIBLE);
            if (mImptAdapterData != null) {
                mImptAdapterData.setFileInfos(mFileInfos);
            }
        }

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int setLayoutId() {
        // Keeps the screen on for as long as this window is shown, so the device does not sleep
        // during a long upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.files_activity;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Reads the launch extras: the file-manager flag changes the title and button text,
     * "is_from_list" decides whether a destination dialog comes before upload, and
     * "select_phone_ids" holds the target phones.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            isMobilePhoneFileManager = intent.getBooleanExtra(IS_MOBILE_PHONE_FILE_MANAGER, false);
            isListFrom = intent.getBooleanExtra("is_from_list", false );
            ids = intent.getStringExtra("select_phone_ids");
            LogUtils.iTag(TAG,"文件上传，isMobilePhoneFileManager == " + isMobilePhoneFileManager);
        }
        Log.d(TAG, "uploadFileOperation: " + ids);
        setTitleText(isMobilePhoneFileManager ? R.string.toolbar_title_select_file : R.string.toolbar_title_upload_file);
        initView();
    }

    private void initView() {
        mUploadSearchBgLayout = findViewById(R.id.upload_search_bg_ll);
        mUploadSearchEt = findViewById(R.id.upload_search_et);
        mUploadFileSizeTv = findViewById(R.id.upload_file_size_tv);
        mUploadFileBt = findViewById(R.id.upload_file_bt);
        mFileListRv = findViewById(R.id.files_list_rv);
        mLoadingIv = findViewById(R.id.loading_gif_iv);
        mEmptyView = findViewById(R.id.empty_view);
        mBackItemLl = findViewById(R.id.back_item_ll);

        //set bg gif
        Glide.with(this).load(R.drawable.loading_gif_bg).into(mLoadingIv);

        mUploadFileSizeTv.setText(String.format(getResources().getString(R.string.file_upload_size), "0 MB"));
        mUploadFileBt.setText(isMobilePhoneFileManager ? R.string.file_list_select : R.string.upload);

        // Both adapters use -1 for no selection, so the button does nothing until a file is
        // selected in either one. In the list flow the destination dialog runs first and starts
        // the upload from its confirm button.
        mUploadFileBt.setOnClickListener(v -> {
            int currentSelectItem = mFileListsAdapter.getCurrentSelectItem();
            int currentSelectItem1 = mImageAndVideoAdapter.getCurrentSelectItem();

            if ((currentSelectItem == -1) && (currentSelectItem1 == -1)) {
                return;
            }
            if (!isListFrom) {
                uploadFile();
            } else {
                showInputDialog();
            }

        });

        // Pops one level. Example: with stack [A, B] and current B, B is removed, B's parent is
        // scanned and A becomes current. With stack [A], the stack is cleared, A's parent is
        // scanned and current becomes null. The scan must read mCurrentDirFileInfo before it is
        // reassigned.
        mBackItemLl.setOnClickListener(v -> {
            if (selectDirFileInfo.size() > 1) {
                selectDirFileInfo.remove(selectDirFileInfo.size() - 1);
                scanDirFiles(new File(mCurrentDirFileInfo.fileParentPath), -1);
                mCurrentDirFileInfo = selectDirFileInfo.get(selectDirFileInfo.size() - 1);
            } else if (selectDirFileInfo.size() == 1) {
                selectDirFileInfo.clear();
                mBackItemLl.setVisibility(View.GONE);
                scanDirFiles(new File(mCurrentDirFileInfo.fileParentPath), -1);
                mCurrentDirFileInfo = null;
            } else {
                LogUtils.eTag(TAG, "数据异常。");
            }
        });

        mFileTypeRv = findViewById(R.id.file_type_rv);
        mFileTypeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Keeps the selected tab visible: after a scroll state change, a selected tab outside the
        // visible range is swapped for the nearest visible edge tab. Example: with tabs 2 to 5
        // visible, selected tab 0 becomes 2 and selected tab 7 becomes 5, and each swap triggers a
        // new search.
        mFileTypeRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                    int currentSelectType = mFileTypeAdapter.getCurrentSelectType();
                    LogUtils.iTag(TAG, "currentSelectType: " + currentSelectType);
                    int position;
                    if (currentSelectType < firstItemPosition) {
                        position = firstItemPosition;
                    } else if (currentSelectType > lastItemPosition) {
                        position = lastItemPosition;
                    } else {
                        position = -1;
                    }
                    if (position != -1) {
                        //当前选中的type 为不可见状态，改为选中边缘可见的position。
                        searchFileForType(position);
                    }
                    LogUtils.iTag(TAG, "onScrollStateChanged: firstItemPosition = " + firstItemPosition);
                    LogUtils.iTag(TAG, "onScrollStateChanged: lastItemPosition = " + lastItemPosition);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mFileTypeAdapter = new FileTypeAdapter();
        // Clicking the tab that is already selected is ignored, which avoids a needless rescan and
        // a reset of the selection.
        mFileTypeAdapter.setOnItemClickListener((view, position) -> {
            LogUtils.iTag(TAG, "position == " + position);
            if (position != mFileTypeAdapter.getCurrentSelectType()) {
                searchFileForType(position);
            }
        });
        mFileTypeRv.setAdapter(mFileTypeAdapter);
        mFileTypeRv.addItemDecoration(new SpacesItemDecoration(dp2px(26), dp2px(0), dp2px(0)));
        mFileTypeRv.setItemAnimator(new DefaultItemAnimator());

        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecycleView(mFileTypeRv);

        // One grid manager is shared by both adapters. Its span count is switched between 1 for
        // the file/dir list and 4 for the image/video grid each time the adapter changes.
        mMGridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        mFileListRv.setLayoutManager(mMGridLayoutManager);
        mImageAndVideoAdapter = new ImageAndVideoAdapter(this);
        // Single-selection toggle for the image/video grid. Example: with item 2 selected, tapping
        // 5 clears 2, selects 5 and shows 5's size; tapping 5 again clears it and resets the label
        // to "0 MB".
        mImageAndVideoAdapter.setOnItemClickListener((view, position) -> {
            FileInfo fileInfo = mFileInfos.get(position);

            String fileSize;
            String uploadSize = getResources().getString(R.string.file_upload_size);;
            fileSize = String.format(uploadSize, "0 MB");

            int currentSelectItem = mImageAndVideoAdapter.getCurrentSelectItem();
            if (position == currentSelectItem) {
                fileInfo.isSelected = false;
                mImageAndVideoAdapter.notifyItemChanged(position);
                mImageAndVideoAdapter.setCurrentSelectItem(-1);
                mCurrentFileInfo = null;
            } else {
                //原已选中的，取消选中状态。
                if (currentSelectItem != -1) {
                    FileInfo info = mFileInfos.get(currentSelectItem);
                    info.isSelected = false;
                    mImageAndVideoAdapter.notifyItemChanged(currentSelectItem);
                }
                fileInfo.isSelected = true;
                mImageAndVideoAdapter.setCurrentSelectItem(position);
                mImageAndVideoAdapter.notifyItemChanged(position);
                mCurrentFileInfo = fileInfo;

                //设置文件大小。
                String size = FileUtils.getSize(fileInfo.filePath);
                LogUtils.iTag(TAG, "选中文件大小：" + size);
                fileSize = String.format(uploadSize, size);
            }
            mUploadFileSizeTv.setText(fileSize);
        });

        // Starts with an empty list; the real data arrives through setFileInfos from
        // refreshRecyclerView after the first scan.
        mFileListsAdapter = new FileAndDirAdapter(new ArrayList<>(), this);
        mFileListsAdapter.setOnItemClickListener((view, position) -> {
            LogUtils.iTag(TAG, "Click FileListsAdapter position = " + position);
            FileInfo fileInfo = mFileInfos.get(position);

            String fileSize;
            String uploadSize = getResources().getString(R.string.file_upload_size);;
            fileSize = String.format(getResources().getString(R.string.file_upload_size), "0 MB");

            // Tapping a directory navigates instead of selecting: any file selection is dropped,
            // the directory is pushed onto the stack and its contents are scanned with fileType
            // -1.
            if (fileInfo.isDir) {
                mCurrentFileInfo = null;
                mFileListsAdapter.setCurrentSelectItem(-1);
                LogUtils.iTag(TAG, "selectDirFileInfo: " + selectDirFileInfo);

                // Entries with an empty fileParentPath are not entered, because the back item
                // needs that path to return.
                if (!TextUtils.isEmpty(fileInfo.fileParentPath)) {
                    selectDirFileInfo.add(fileInfo);
                    mCurrentDirFileInfo = fileInfo;
                    scanDirFiles(new File(fileInfo.filePath), -1);
                }
            } else {
                // Files use the same toggle as the image/video grid: tapping the selected row
                // clears it, and tapping another row moves the selection and shows that file's
                // size.
                int currentSelectItem = mFileListsAdapter.getCurrentSelectItem();
                if (position == currentSelectItem) {
                    fileInfo.isSelected = false;
                    mFileListsAdapter.notifyItemChanged(position);
                    mFileListsAdapter.setCurrentSelectItem(-1);
                    mCurrentFileInfo = null;
                } else {
                    //原已选中的，取消选中状态。
                    if (currentSelectItem != -1) {
                        FileInfo info = mFileInfos.get(currentSelectItem);
                        info.isSelected = false;
                        mFileListsAdapter.notifyItemChanged(currentSelectItem);
                    }
                    fileInfo.isSelected = true;
                    mFileListsAdapter.setCurrentSelectItem(position);
                    mFileListsAdapter.notifyItemChanged(position);
                    mCurrentFileInfo = fileInfo;

                    //设置文件大小。
                    String size = FileUtils.getSize(fileInfo.filePath);
                    LogUtils.iTag(TAG, "选中文件大小：" + size);
                    fileSize = String.format(uploadSize, size);
                }

            }

            mUploadFileSizeTv.setText(fileSize);
        });
        mFileListRv.setItemAnimator(new DefaultItemAnimator());
        mFileListRv.setAdapter(mFileListsAdapter);
        mImptAdapterData = mFileListsAdapter;
        getFiles(0);
    }

    /**
     * Switches to a tab. Selection, size label and directory stack are reset first so nothing from
     * the old tab stays selectable. Types 1 and 3 then use the 4-column image/video grid and every
     * other type uses the single-column list.
     */
    private void searchFileForType(int type) {
        mBackItemLl.setVisibility(View.GONE);

        String uploadSize = getResources().getString(R.string.file_upload_size);
        String fileSize = String.format(uploadSize, "0 MB");
        mUploadFileSizeTv.setText(fileSize);
        mImageAndVideoAdapter.setCurrentSelectItem(-1);
        mFileListsAdapter.setCurrentSelectItem(-1);
        mCurrentFileInfo = null;
        selectDirFileInfo.clear();
        mCurrentDirFileInfo = null;
        mFileTypeAdapter.setCurrentType(type);

        if (type == 1 || type == 3) {
            mMGridLayoutManager.setSpanCount(4);
            mFileListRv.setAdapter(mImageAndVideoAdapter);
            mImptAdapterData = mImageAndVideoAdapter;
        } else {
            mMGridLayoutManager.setSpanCount(1);
            mFileListRv.setAdapter(mFileListsAdapter);
            mImptAdapterData = mFileListsAdapter;
        }

        searchFiles(type);
    }

    /**
     * Types 0 to 3 are queried through the content resolver by type, 4 to 6 scan fixed directories
     * with the type passed through as a filter, and any other value does nothing.
     */
    private void searchFiles(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                getFiles(type);
                break;
            case 4:
                scanDirFiles(new File(WEIXIN_PATH), type);
                break;
            case 5:
                scanDirFiles(new File(QQ_PATH), type);
                break;
            case 6:
                scanDirFiles(new File("/storage/emulated/0"), type);
                break;
            default:
        }
    }

    /**
     * Enters search mode: hides the search bar, type tabs and back item, forces the single-column
     * list, clears all selection and the list, and posts a refresh so the empty view shows until
     * the user types.
     */
    public void clickSearchFiles(View view) {
        mUploadSearchBgLayout.setVisibility(View.GONE);
        mFileTypeRv.setVisibility(View.GONE);
        mBackItemLl.setVisibility(View.GONE);

        mMGridLayoutManager.setSpanCount(1);
        mFileListRv.setAdapter(mFileListsAdapter);
        mImptAdapterData = mFileListsAdapter;

        mImageAndVideoAdapter.setCurrentSelectItem(-1);
        mFileListsAdapter.setCurrentSelectItem(-1);

        String uploadSize = getResources().getString(R.string.file_upload_size);
        String fileSize = String.format(uploadSize, "0 MB");
        mUploadFileSizeTv.setText(fileSize);

        mCurrentFileInfo = null;
        selectDirFileInfo.clear();
        mCurrentFileInfo = null;
        mCurrentDirFileInfo = null;
        mFileInfos.clear();
        sendRefreshViewMessage();

        //输入框，文本变化监听。
        mUploadSearchEt.removeTextChangedListener(mSearchTextWatcher);
        mSearchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts a new search; searchFilesForText ignores empty text, so
                // clearing the field only runs the branch below.
                if (mUploadSearchEt.getText() != null) {
                    String searchText = mUploadSearchEt.getText().toString();
                    LogUtils.dTag(TAG, "用户输入搜索字符： " + searchText);
                    //异步搜索相关数据，文件数量特别多的，搜索费时间。
                    searchFilesForText(searchText);
                }

                // An empty field clears the results and posts UPDATE_SEARCH_DATA so the empty view
                // is shown.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    mFileInfos.clear();
                    Message msg = new Message();
                    msg.what = UPDATE_SEARCH_DATA;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mUploadSearchEt.addTextChangedListener(mSearchTextWatcher);
    }

    /**
     * Shows the loading image while ScanFileManager searches by name; the result replaces
     * mFileInfos and is shown through UPDATE_SEARCH_DATA.
     */
    private void searchFilesForText(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            return;
        }

        mLoadingIv.setVisibility(View.VISIBLE);
        mFileListRv.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        ScanFileManager.getInstance().startScanFile(getContentResolver(), searchText, fileInfos -> {
            mFileInfos = fileInfos;
            Message msg = new Message();
            msg.what = UPDATE_SEARCH_DATA;
            mHandler.sendMessage(msg);
        });
    }

    /**
     * Outside search mode, back finishes with RESULT_OK and the file-manager flag. In search mode
     * it leaves search instead: clearing the text fires the still-attached watcher, which empties
     * the list, and then the tab that was selected before search is rescanned with its matching
     * adapter.
     */
    @Override
    public void onBackPressed() {
        if (mFileTypeRv.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.putExtra(IS_MOBILE_PHONE_FILE_MANAGER, isMobilePhoneFileManager);
            setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();
        } else {
            LogUtils.iTag(TAG, "搜索栏返回。");
            //恢复初始化信息。
            mUploadSearchEt.setText("");
            mUploadSearchBgLayout.setVisibility(View.VISIBLE);
            mFileTypeRv.setVisibility(View.VISIBLE);
            mImageAndVideoAdapter.setCurrentSelectItem(-1);
            mFileListsAdapter.setCurrentSelectItem(-1);
            String uploadSize = getResources().getString(R.string.file_upload_size);
            mUploadFileSizeTv.setText(String.format(uploadSize, "0 MB"));
            mCurrentFileInfo = null;
            int currentSelectType = mFileTypeAdapter.getCurrentSelectType();
            if (currentSelectType == 1 || currentSelectType == 3) {
                mMGridLayoutManager.setSpanCount(4);
                mFileListRv.setAdapter(mImageAndVideoAdapter);
                mImptAdapterData = mImageAndVideoAdapter;
            } else {
                mMGridLayoutManager.setSpanCount(1);
                mFileListRv.setAdapter(mFileListsAdapter);
                mImptAdapterData = mFileListsAdapter;
            }

            searchFiles(currentSelectType);
        }
    }

    /**
     * 是否从列表上传文件过来的 ture : 从列表过来 false：不是从列表过来
     */
    private boolean isListFrom = false;

    /**
     * 输入保存路径的对话框
     */
    AlertDialog inputDialog = null;

    /**
     * 输入指定保存文件位置
     */
    private void showInputDialog() {
        // 非图片、视频文件存储在/sdcard/MyDoc目录。
        String path = "/MyDoc/";
        // Images and videos default to /DCIM/Camera/ and other files to /MyDoc/. The text is
        // relative, because showAlertDialog prefixes "/sdcard": keeping "/DCIM/Camera/" gives
        // uploadPath "/sdcard/DCIM/Camera/".
        if (FileUtil.isImage(mCurrentFileInfo.name) || FileUtil.isVideo(mCurrentFileInfo.name)) {
            // 照片跟视频存放的文件夹是DCIM/Camera
            path = "/DCIM/Camera/";
        }
        // Only confirm has an effect: it stores the prefixed path and then starts the upload, so
        // uploadFile always sees the path the user chose.
        showAlertDialog(getString(R.string.input_path_title), path , false, new GroupingManagementActivity.AlertDialogBtnClickListener() {
            @Override
            public void clickConfirm(int confirmCount) {

            }

            @Override
            public void clickPositive(String inputValue) {
                uploadPath = inputValue;
                uploadFile();
            }

            @Override
            public void clickNegative() {
            }
        });
    }

    /**
     * 展示自定义弹框
     *
     * @param title    标题
     * @param value    值
     * @param listener 回调监听
     */
    public void showAlertDialog(String title,  String value, boolean isCanceledOnTouchOutside, GroupingManagementActivity.AlertDialogBtnClickListener listener) {

        //创建AlertDialog对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reuses the grouping dialog layout; only the edit field, title and two buttons are used,
        // and the tips text and list are hidden below.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_grouping_add, null);
        EditText gradeEdit = view.findViewById(R.id.grouping_add_edit_input);
        TextView editTitleName = view.findViewById(R.id.grouping_add_edit_title);
        TextView editConformName = view.findViewById(R.id.grouping_add_edit_confirm);
        TextView editCanceName = view.findViewById(R.id.grouping_add_edit_cancel);
        TextView textViewTips = view.findViewById(R.id.grouping_add_tv_tips);
        RecyclerView listView = view.findViewById(R.id.grouping_add_list);

        gradeEdit.setVisibility(View.VISIBLE);
        textViewTips.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        gradeEdit.setText(value);
        editTitleName.setText(title);

        // Empty input is ignored and the dialog stays open. Otherwise the text is prefixed with
        // "/sdcard" and passed to the listener before the dialog in inputDialog, assigned below
        // before show, is dismissed.
        editConformName.setOnClickListener(v -> {
            String textValue = gradeEdit.getText().toString();
            if (TextUtils.isEmpty(textValue)) {
                return;
            }
            listener.clickPositive("/sdcard"+textValue);
            inputDialog.dismiss();
        });
        editCanceName.setOnClickListener(v -> {
            listener.clickNegative();
            inputDialog.dismiss();
        });

        builder.setView(view);
        inputDialog = builder.create();
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        inputDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inputDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        inputDialog.show();
    }

    /**
     * 上传选中的文件。
     */
    private void uploadFile() {
        //检查是否双击。
        if (FastClickUtils.isFastClick()) {
            return;
        }

        String fileName = mCurrentFileInfo.name;
        // Extension is the text after the last dot. Example: "a.tar.gz" gives "gz"; a name with no
        // dot gives lastIndexOf -1 and so the whole name.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        // 判断用户是否有上传该文件权限，检查文件类型是否支持上传。
        if (!UploadPermissionUtil.getInstance().hasPermissionForFile(fileType)&&!isListFrom) {
            LogUtils.eTag(TAG, "没有权限上传该类型的文件， type: " + fileName);
            Toast.makeText(this, "您没有权限上传该类型的文件,请重新选择。", Toast.LENGTH_SHORT).show();
            return;
        }
        //文件体积不能超过500M
        long size1M = 1024 * 1024;
        // The limit is 500 × 1,048,576 = 524,288,000 bytes; size1M is a long, so the product does
        // not overflow, and a file of exactly that size is allowed.
        if (mCurrentFileInfo.size > (500 * size1M)) {
            Toast.makeText(this, "文件大小超过500M,请重新选择。", Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtils.iTag(TAG, "点击上传按钮。");
        // isUploading stays true until success, failure, cut error or dialog dismissal resets it,
        // so taps during an upload are ignored.
        if (mCurrentFileInfo != null && !isUploading) {
            isUploading = true;
            showLoadingDialog();
            mLoadingDialog.getTvDialogLoadingContent().setText(R.string.uploading);
            mLoadingDialog.getTvDialogLoadingProgress().setVisibility(View.VISIBLE);
            mLoadingDialog.getTvDialogLoadingProgress().setText("(0%)");
            // Progress, success and failure all arrive through mOnUploadListener; the returned
            // pool is what onDialogDismiss clears.
            mUploadFileDisposablePool = FileUtil.uploadFile(this, mCurrentFileInfo.filePath, mOnUploadListener);
        }
    }

    FileUtil.OnUploadListener mOnUploadListener = new FileUtil.OnUploadListener() {
        /**
         * 文件上传成功
         */
        @Override
        public void onUploadSuccess(String downLoadPath, UploadResponse mUploadResponse) {

            // List flow: the uploaded file is first bound to the user with filesBindUser, and the
            // returned file id or the download link is then sent to the phones in ids. Non-list
            // uploads go to the else branch and just return the link.
            if (isListFrom) {
                //访问Retrofit 调接口  保存文件信息
                Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
                // With no valid token nothing is sent; a TOKEN_UN_VALID event is posted on the
                // EventBus for other components to handle.
                if(token == null || !token.isValid()){
                    LogUtils.eTag(TAG,"token 无效。");
                    EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                    return;
                }

                //接口请求参数。
                int user_id = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
                HashMap<String, Object> params = new HashMap<>();
                params.put("fileserver_url", downLoadPath);
                params.put("file_name", mCurrentFileInfo.name);
                params.put("file_type", 3);
                params.put("user_id", user_id);
                params.put("file_size", mCurrentFileInfo.size);
                params.put("md5", mUploadResponse.getFileMd5());
                params.put("distribute_path", uploadPath);
                ApiClient.getClient().create(PhoneService.class).filesBindUser(token.getJWT(), params).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {
                            byte[] bytes = response.body().bytes();
                            String bodyMsg = new String(bytes);

                            JSONObject object = new JSONObject(bodyMsg);
                            int code = object.optInt("code");
                            // Success is judged by the "code" field in the JSON body, not by the
                            // HTTP status; optInt returns 0 when the field is missing, which
                            // counts as failure.
                            if (code == 200) {
                                JSONObject dataObject = object.getJSONObject("data");
                                int file_id = dataObject.getInt("id");

                                //百度上传单独接口
                                if (ids.startsWith("[")) {
                                    //接口请求参数。
                                    HashMap<String, Object> cmdMap = new HashMap<>();
                                    cmdMap.put("type", 11);
                                    cmdMap.put("file_ids", new int[]{file_id});
                                    cmdMap.put("codes", ids.replace("[","").replace("]","").split(","));
                                    cmdMap.put("path", uploadPath);

                                    ApiClient.getClient().create(PhoneService.class).sendActionToCloudPhoneBaidu(token.getJWT(), cmdMap).enqueue(new retrofit2.Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            // The progress dialog is closed before the response is
                                            // checked, so it goes away whether the body reports
                                            // success or not.
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                            if (response.isSuccessful()) {
                                                try {
                                                    byte[] bytes = response.body().bytes();
                                                    String bodyMsg = new String(bytes);
                                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + bodyMsg);

                                                    JSONObject object = new JSONObject(bodyMsg);
                                                    int code = object.optInt("code");
                                                    if (code == 200) {
                                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                                        ToastUtils.showToast("上传成功");
                                                        finish();
                                                    } else {
                                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                                        ToastUtils.showToast("上传失败:" + code);
                                                    }

                                                } catch (Exception e) {
                                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                                }

                                                isUploading = false;
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            ToastUtils.showToast("网络异常");
                                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                            isUploading = false;
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }
                                    });

                                } else {
                                    //接口请求参数。
                                    HashMap<String, Object> cmdMap = new HashMap<>();
                                    cmdMap.put("type", 11);
                                    cmdMap.put("url", downLoadPath);
                                    cmdMap.put("filename", mCurrentFileInfo.name);
                                    cmdMap.put("filepath", uploadPath);
                                    // The command string is ids followed directly by the JSON of
                                    // cmdMap, with no separator. Example: ids "12,34" gives
                                    // "12,34{...}".
                                    CloudPhoneCmd cmdBen = new CloudPhoneCmd(ids + new Gson().toJson(cmdMap));
                                    ApiClient.getClient().create(PhoneService.class).sendActionToCloudPhone(token.getJWT(), cmdBen).enqueue(new retrofit2.Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            // In this branch the upload flag is reset as soon as
                                            // any response arrives, before the body is checked.
                                            isUploading = false;
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                            if (response.isSuccessful()) {
                                                try {
                                                    byte[] bytes = response.body().bytes();
                                                    String bodyMsg = new String(bytes);
                                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + bodyMsg);

                                                    JSONObject object = new JSONObject(bodyMsg);
                                                    int code = object.optInt("code");
                                                    // Only a body code of 200 counts as delivered; the
                                                    // activity then finishes without setting a result,
                                                    // and any other code is shown in a toast.
                                                    if (code == 200) {
                                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                                        ToastUtils.showToast("上传成功");
                                                        finish();
                                                    } else {
                                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                                        ToastUtils.showToast("上传失败:" + code);
                                                    }

                                                } catch (Exception e) {
                                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                                }

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            ToastUtils.showToast("服务异常");
                                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                            isUploading = false;
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }
                                    });
                                }
                                // Returns so the shared cleanup below does not close the dialog
                                // early; the dispatch callbacks above close it themselves when the
                                // second call ends.
                                return;

                            } else {
                                // A non-200 bind code skips dispatch and falls through to the
                                // shared cleanup with a toast showing the code.
                                ToastUtils.showToast("用户信息绑定失败:" + code);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(R.string.upload_failed);
                        }
                        // Shared cleanup for the bind failure paths: the flag is reset so another
                        // upload can start, and the dialog is closed and dropped.
                        isUploading = false;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isUploading = false;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                        ToastUtils.showToast("服务异常");
                    }
                });


            } else {
                // Non-list flow: the download link, file name and file-manager flag go back to the
                // caller as RESULT_OK, then the activity finishes.
                LogUtils.iTag(TAG, "文件上传成功，上传路径：" + downLoadPath);
                Toast.makeText(FileListActivity.this, "文件上传成功。", Toast.LENGTH_SHORT).show();
                isUploading = false;
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }

                Intent intent = new Intent();
                intent.putExtra(DOWNLOAD_LINK, downLoadPath);
                intent.putExtra(IS_MOBILE_PHONE_FILE_NAME, mCurrentFileInfo.name);
                intent.putExtra(IS_MOBILE_PHONE_FILE_MANAGER, isMobilePhoneFileManager);
                FileListActivity.this.setResult(RESULT_OK, intent);
                FileListActivity.this.finish();
            }


        }

        /**
         * 切片失败
         */
        @Override
        public void onCutError(IOException e) {
            // Reached when FileUtil reports that cutting the file into parts failed; the flag is
            // reset and the dialog closed, with no toast to the user.
            LogUtils.iTag(TAG, "文件切片失败: ");
            isUploading = false;
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }

        /**
         * 上传失败
         */
        @Override
        public void onUploadFail() {
            LogUtils.iTag(TAG, "onUploadFail: ");
            // Shows a failure toast, frees the upload flag and drops the dialog so a new upload
            // creates a fresh one.
            Toast.makeText(FileListActivity.this, "文件上传失败。", Toast.LENGTH_SHORT).show();
            isUploading = false;
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }

        /**
         * 上传进度监听
         */
        @Override
        public void onUploadProgress(double progress) {
            LogUtils.dTag(TAG, "onUploadProgress: ");
            // The dialog may already be gone after a dismissal, so progress is shown only while it
            // exists. The cast truncates: 42.9 shows as "(42%)", and %% prints a literal percent
            // sign.
            if (mLoadingDialog != null) {
                mLoadingDialog.getTvDialogLoadingProgress().setText(String.format(Locale.getDefault(), "(%d%%)", (int) progress));
            }
        }
    };

    /**
     * A new dialog is built for each upload and registers this activity as its dismiss listener,
     * which links closing it to cancelling the upload in onDialogDismiss.
     */
    private void showLoadingDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setOnDialogDismissListener(this);
        mLoadingDialog.show();
    }

    /**
     * 加载对话框消失监听
     */
    @Override
    public void onDialogDismiss() {
        LogUtils.iTag(TAG, "点击取消上传。 ");
        // Clears the pool returned by FileUtil.uploadFile and resets isUploading so the user can
        // choose and upload again.
        if (mUploadFileDisposablePool != null) {
            mUploadFileDisposablePool.clearPool();
        }
        isUploading = false;
    }

    /**
     * Used for directory navigation (fileType -1) and for tabs 4 to 6. The result is shown through
     * UPDATE_DIRS_DATA, which also reveals the back item while the directory stack is non-empty.
     */
    private void scanDirFiles(File file, int fileType) {
        mLoadingIv.setVisibility(View.VISIBLE);
        mFileListRv.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        ScanFileManager.getInstance().startScanFile(fileType, file, fileInfos -> {
            mFileInfos = fileInfos;
            Message msg = new Message();
            msg.what = UPDATE_DIRS_DATA;
            mHandler.sendMessage(msg);
        });
    }

    /**
     * Queries the content resolver for files of the given type; initView calls this with 0 for the
     * first tab, and the result is shown through UPDATE_FILES_DATA.
     */
    private void getFiles(int type) {
        mLoadingIv.setVisibility(View.VISIBLE);
        mFileListRv.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        ScanFileManager.getInstance().startScanFile(getContentResolver(), type, fileInfos -> {
            mFileInfos = fileInfos;
            sendRefreshViewMessage();
        });
    }

    /**
     * Posts UPDATE_FILES_DATA; used after category scans and to show the empty view when search
     * mode starts with a cleared list.
     */
    private void sendRefreshViewMessage() {
        Message msg = new Message();
        msg.what = UPDATE_FILES_DATA;
        mHandler.sendMessage(msg);
    }

}
