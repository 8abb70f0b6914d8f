/*
 * Binds a list of cloud phones to a RecyclerView, followed by one trailing purchase row. A grid
 * size picks the layouts, and each phone row shows either a live screenshot or a status panel. The
 * host supplies phones through setPhones, which filters by the selected group and appends the
 * purchase placeholder, and supplies screenshot data for phones that are not type 1 through
 * setBaiduPhoneBase64. A full bind goes through initPhoneItem, while a bind carrying the
 * phone_window_iv payload reloads only the screenshot. Selection lives both in each Phone's
 * isSelect flag and in two maps split by phoneType, and clicks, selection changes and type
 * conflicts are reported through OnPhoneItemClickListener.
 */
package com.belvonor.cloudphone.ui.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.Phone;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.widget.loading.AVLoadingIndicatorView;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PhoneListAdapter";

    /**
     * Rows shown by the list. After a setPhones call the last entry is a blank Phone used as the
     * purchase row, so real phones occupy indices 0 to size-2.
     */
    private ArrayList<Phone> mPhones = new ArrayList<>();
    private OnPhoneItemClickListener mListener;
    /**
     * Selected type-1 phones, mapping vm_id to vm_info. These are kept alongside each Phone's
     * isSelect flag so a selection survives setPhones replacing the Phone objects with fresh ones
     * that have the same vm_id.
     */
    private HashMap<String, String> selectedBelvonorPhoneMap = new HashMap<>();
    /**
     * Selected phones of any other type, mapping vm_id to the BaiduPhone code. addSelectPhoneMap
     * only adds here while the map above is empty, and the reverse also holds.
     */
    private HashMap<String, String> selectedBaiduPhoneMap = new HashMap<>();
    /**
     * Screenshot data for phones that are not type 1, keyed by deviceip + "_" + sn. Values are raw
     * base64 without a data-URI prefix; the binders add that prefix before decoding.
     */
    private HashMap<String, String> baiduPhoneBase64 = new HashMap<>();
    /**
     * True while the list is in multi-select mode. It suppresses the row-click and menu-click
     * callbacks.
     */
    private boolean isSelectManager = false;
    private final Context context;
    /**
     * Grid size, read only in onCreateViewHolder. 1 and 3 have their own layouts; any other value
     * uses the four-square layouts.
     */
    private int num;
    /**
     * vm_id keys of the group to show, or null to show every phone. Only the keys are read.
     */
    private HashMap<String, Integer> selectGroupPhone;
    private static final int PHONE_TYPE = 0;
    private static final int BUY_PHONE_TYPE = 1;

    public PhoneListAdapter(@NonNull Context context, int num, HashMap<String, Integer> selectPhone) {
        this.context = context;
        this.num = num;
        this.selectGroupPhone = selectPhone;
    }

    /**
     * num is read only when holders are created, so rows already inflated keep their layout until
     * new holders are made.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public void setSelectedGroupPhoneMap(HashMap<String, Integer> selectStringIntegerHashMap) {
        this.selectGroupPhone = selectStringIntegerHashMap;
    }

    public void setBaiduPhoneBase64(HashMap<String, String> baiduPhoneBase64) {
        this.baiduPhoneBase64 = baiduPhoneBase64;
    }

    /**
     * Decodes the part after the first comma of a data-URI style string, so callers must prepend a
     * prefix such as "data:image/png;base64,". Any failure yields null, including a string with no
     * comma (no index 1) or bytes that are not an image.
     */
    public static Bitmap stringToBitmap(String st) {
        Bitmap bitmap = null;
        try {
            byte[] input = Base64.decode(st.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Rebuilds the shown list from phones. With a group filter, only phones whose vm_id is a key
     * are kept, and the selection maps are left unchanged. Without a filter, every phone is kept
     * and selected ids no longer present are dropped from both maps. For example, selected ids {5,
     * 9} with incoming phones 5 and 7 leave only 5 selected.
     */
    public void setPhones(ArrayList<Phone> phones) {
        ArrayList<Phone> selectPhones = new ArrayList<>();
        //只显示选中组的phone
        if (selectGroupPhone != null) {
            for (Phone phone : phones) {
                if (selectGroupPhone.containsKey(phone.vm_id + "")) {
                    selectPhones.add(phone);
                }
            }
            mPhones = selectPhones;
        } else {
            //显示全部phone
            selectPhones.addAll(phones);
            mPhones = selectPhones;

            // Ids are gathered first and removed afterwards, because removing from a HashMap
            // during its own forEach throws ConcurrentModificationException.
            ArrayList<String> removeSelectId = new ArrayList<>();
            //从选中的phone中过滤已不存在的phone
            selectedBelvonorPhoneMap.forEach((vmId, selectPhone) -> {
                // The AtomicBoolean gives the lambda a mutable flag, since locals captured by a
                // lambda must be effectively final.
                AtomicBoolean isContain = new AtomicBoolean(false);
                for (int i = 0; i < selectPhones.size(); i++) {
                    if (TextUtils.equals(selectPhones.get(i).vm_id, vmId)) {
                        isContain.set(true);
                    }
                }
                if (!isContain.get()) {
                    removeSelectId.add(vmId);
                }
            });
            selectedBaiduPhoneMap.forEach((vmId, selectPhone) -> {
                AtomicBoolean isContain = new AtomicBoolean(false);
                for (int i = 0; i < selectPhones.size(); i++) {
                    if (TextUtils.equals(selectPhones.get(i).vm_id, vmId)) {
                        isContain.set(true);
                    }
                }
                if (!isContain.get()) {
                    removeSelectId.add(vmId);
                }
            });
            removeSelectId.forEach(id -> {
                selectedBelvonorPhoneMap.remove(id);
                selectedBaiduPhoneMap.remove(id);
            });
        }

        //最后一个item为购买项
        mPhones.add(mPhones.size(), new Phone());
        // Rows may have been added or removed and statuses may have changed, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    /**
     * Enters or leaves select mode and clears every selection: both maps and each row's isSelect
     * flag. Rows show the cleared state on their next bind.
     */
    public void setSelectManager(boolean selectManager) {
        isSelectManager = selectManager;
        selectedBelvonorPhoneMap.clear();
        selectedBaiduPhoneMap.clear();
        mPhones.forEach(phone -> {
            phone.isSelect = false;
        });
    }

    public boolean isSelectManager() {
        return isSelectManager;
    }

    public void setListener(OnPhoneItemClickListener clickListener) {
        this.mListener = clickListener;
    }

    /**
     * The last index is treated as the purchase row. For example, 3 phones plus the appended
     * placeholder give size 4, so position 3 gets BUY_PHONE_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item为购买项
        if (position == mPhones.size() - 1) {
            return BUY_PHONE_TYPE;
        }
        return PHONE_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == BUY_PHONE_TYPE) {
            //最后一行，购买界面
            switch (num) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_buy_phone_item, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_buy_phone_item_nine_square, parent, false);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_buy_phone_item_four_square, parent, false);
            }
            viewHolder = new BuyViewHolder(view);
        } else {
            //手机
            switch (num) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_item, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_item_nine_square, parent, false);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_item_four_square, parent, false);
            }
            viewHolder = new PhoneViewHolder(view);
        }
        return viewHolder;

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhoneViewHolder) {
            initPhoneItem((PhoneViewHolder) holder, position);
        } else if (holder instanceof BuyViewHolder) {
            initBuyItem((BuyViewHolder) holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            //刷新画面
            if ((int) payloads.get(0) == R.id.phone_window_iv) {
                if (!(holder instanceof PhoneViewHolder)) {
                    return;
                }
                PhoneViewHolder phoneViewHolder = (PhoneViewHolder) holder;
                Phone phone = mPhones.get(position);
                int status = phone.phone_status;
                // Running or in-use phones get a fresh screenshot; any other status only redraws
                // the status panel.
                if (status == CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_USING || status == CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_RUNNING) {
                    String url = null;
                    RequestBuilder<Drawable> load = null;
                    if (phone.phoneType == 1) {
                        // Type-1 screenshots are fetched from the host by vm_id, which must parse
                        // as an integer. For example, vm_id "1234" gives 1234 / 300 = 4 and the
                        // path /fileserver/screen_monitoring/4/1234.png.
                        url = String.format("/fileserver/screen_monitoring/%s/%s.png", Integer.parseInt(phone.vm_id) / 300, phone.vm_id);

                        phoneViewHolder.phoneCurrentWindow.setVisibility(View.VISIBLE);
                        phoneViewHolder.statusLl.setVisibility(View.INVISIBLE);
                        load = Glide.with(context)
                                .load(BaseHost.getHttpHostUrl() + url);
                    } else {
                        // Every phone whose phoneType is not 1 is cast to BaiduPhone, so such
                        // phones must be that class. With no cached base64 for the device, load
                        // stays null and the current image is kept.
                        BaiduPhone baiduPhone = (BaiduPhone) phone;
                        String base64 = baiduPhoneBase64.get(baiduPhone.deviceip + "_" + baiduPhone.sn);

                        //设置base64
                        if (base64 != null) {
                            Bitmap bitmap = stringToBitmap("data:image/png;base64," + base64);
                            load = Glide.with(context).load(bitmap);
                        }
                    }
                    long time = System.currentTimeMillis();
                    if (load != null) {
                        // The current drawable is the placeholder, so the old frame stays visible
                        // while loading. A timestamp signature gives each request a new cache key,
                        // and with the disk cache off Glide fetches a new image instead of reusing
                        // the earlier one.
                        load.dontAnimate()
                                .placeholder(phoneViewHolder.phoneCurrentWindow.getDrawable())
                                .signature(new ObjectKey(time))
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new ImageViewTarget<Drawable>(phoneViewHolder.phoneCurrentWindow) {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        phoneViewHolder.phoneCurrentWindow.setImageDrawable(context.getDrawable(R.mipmap.select_phone_load_error_bg));
                                    }

                                    @Override
                                    protected void setResource(@Nullable Drawable resource) {
                                        // The holder may be rebound to another phone while the
                                        // image loads, so the result is applied only if the view's
                                        // tag (set to vm_id in initPhoneItem) still matches.
                                        if (TextUtils.equals((String) phoneViewHolder.phoneCurrentWindow.getTag(), phone.vm_id))
                                            phoneViewHolder.phoneCurrentWindow.setImageDrawable(resource);
                                    }
                                });
                    }
                } else {
                    showStatusView(phoneViewHolder, status);
                }
            }
        }
    }

    /**
     * The purchase row only wires its button to onClickBuyPhone; position is not read.
     */
    private void initBuyItem(BuyViewHolder holder, int position) {
        holder.buyPhoneBtn.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClickBuyPhone();
            }
        });
    }

    /**
     * Full bind of a phone row. It restores selection from the maps, fills name, remaining time,
     * selection mark and location, then shows a screenshot or a status panel and wires the row's
     * click handlers.
     */
    private void initPhoneItem(PhoneViewHolder holder, int position) {
        Phone phone = mPhones.get(position);
        Log.d(TAG, "onBindViewHolder: phone = " + phone.vm_id);

        //从map中是否拿到过选中数据，phone经过多次更新，但是id没有发生变化
        String id = phone.vm_id;
        // setPhones replaces the Phone objects, so isSelect is restored from the maps by vm_id. A
        // flag that is already true is not cleared here.
        if (selectedBelvonorPhoneMap.containsKey(id)) {
            phone.isSelect = true;
        }
        if (selectedBaiduPhoneMap.containsKey(id)) {
            phone.isSelect = true;
        }

        String name = phone.vm_info;
        //名字
        holder.phoneName.setText(name + "");

        // getEndTime returns HTML with font colour tags, so it goes through Html.fromHtml.
        String expire = getEndTime(phone).toString();
        holder.phoneExpireTimeTv.setText(Html.fromHtml(expire));

        //选中状态
        holder.selectView.setBackgroundResource(phone.isSelect ? R.mipmap.shape_phone_list_selected : R.drawable.shape_phone_list_unselected);

        //设置图片标签，用于画面加载完毕后和选中手机对应
        holder.phoneCurrentWindow.setTag(id);

        //位置
        if (phone.country != null && phone.city != null) {
            // The location row is shown only when both country and city are set, formatted as
            // country-city.
            holder.phoneLocationLl.setVisibility(View.VISIBLE);
            holder.phoneLocationTv.setText(phone.country + "-" + phone.city);
        } else {
            holder.phoneLocationLl.setVisibility(View.GONE);
        }

        switch (phone.phone_status) {
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_USING:
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_RUNNING:
                // Running or in-use: the row is marked connected and the error image stays as the
                // default until a screenshot arrives. The load matches the payload path, except
                // that no placeholder is given.
                holder.phoneStatusView.setBackgroundResource(R.drawable.shape_phone_connected_bg);
                //获取图片
                holder.phoneCurrentWindow.setImageDrawable(context.getDrawable(R.mipmap.select_phone_load_error_bg));
                //截图
                holder.phoneCurrentWindow.setVisibility(View.VISIBLE);
                holder.statusLl.setVisibility(View.INVISIBLE);
                RequestBuilder<Drawable> load = null;
                if (phone.phoneType == 1) {
                    String url = String.format("/fileserver/screen_monitoring/%s/%s.png", Integer.parseInt(phone.vm_id) / 300, phone.vm_id);
                    load = Glide.with(context)
                            .load(BaseHost.getHttpHostUrl() + url);
                } else {
                    //百度云手机
                    //获取base64
                    BaiduPhone baiduPhone = (BaiduPhone) phone;
                    String base64 = baiduPhoneBase64.get(baiduPhone.deviceip + "_" + baiduPhone.sn);
                    //设置base64
                    if (base64 != null) {
                        Bitmap bitmap = stringToBitmap("data:image/png;base64," + base64);
                        load = Glide.with(context).load(bitmap);
                    }
                }
                long time = System.currentTimeMillis();

                if (load != null) {
                    load.dontAnimate()
                            .signature(new ObjectKey(time))
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new ImageViewTarget<Drawable>(holder.phoneCurrentWindow) {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    holder.phoneCurrentWindow.setImageDrawable(context.getDrawable(R.mipmap.select_phone_load_error_bg));
                                }

                                @Override
                                protected void setResource(@Nullable Drawable resource) {
                                    if (TextUtils.equals((String) holder.phoneCurrentWindow.getTag(), id)) {
                                        holder.phoneCurrentWindow.setImageDrawable(resource);
                                    }
                                }
                            });
                }
                break;
            default:
                showStatusView(holder, phone.phone_status);
                break;
        }

        //刷新动画
        RotateAnimation refreshAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        // When this rotation starts, it requests a payload rebind of the position captured at bind
        // time, so only the screenshot reloads through the partial onBindViewHolder.
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                notifyItemChanged(position, R.id.phone_window_iv);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The menu and row handlers read the holder's current adapter position rather than the
        // bound one, so a moved row reports its current index. A row being removed returns
        // NO_POSITION and is ignored. Both handlers do nothing in select mode.
        holder.mPhoneSetting.setOnClickListener((view) -> {
            LogUtils.iTag(TAG, "item 工具点击事件" + phone.vm_info);
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (mListener != null && !this.isSelectManager) {
                if (mPhones != null) {
                    mListener.onPhoneMenuClick(mPhones.get(pos), pos);
                }
            }
        });
        // Rapid repeated taps are dropped by FastClickUtils before anything is logged or
        // dispatched.
        holder.loadErrorRv.setOnClickListener(view -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            LogUtils.iTag(TAG, "item 点击事件，" + "isSelectManager == " + isSelectManager + ", " + phone.vm_info + ", " + phone.phone_status);

            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (!isSelectManager && mListener != null && mPhones != null) {
                mListener.onPhoneClick(mPhones.get(pos), pos);
            }
        });

        // Tapping the select area toggles this phone and switches select mode on if it was off.
        // addSelectPhoneMap may reset isSelect when the other type is already selected, which is
        // why the mark is drawn after the map update.
        holder.selectLl.setOnClickListener(view -> {
            //进入选择模式
            if (!isSelectManager) {
                isSelectManager = true;
            }
            phone.isSelect = !phone.isSelect;
            if (phone.isSelect) {
                addSelectPhoneMap(phone);
            } else {
                removeSelectPhoneMap(phone);
            }
            holder.selectView.setBackgroundResource(phone.isSelect ? R.mipmap.shape_phone_list_selected : R.drawable.shape_phone_list_unselected);
            if (mListener != null) {
                //所有item全部选中，表示全选
                int allSize = mPhones.size() == 0 ? 0 : mPhones.size() - 1;
                boolean isSelectAll = selectedBelvonorPhoneMap.size() + selectedBaiduPhoneMap.size() == allSize && allSize > 0;
                mListener.onSelectedChange(isSelectAll, phone.phoneType);
            }
        });
    }

    /**
     * 根据不同类型的status显示不同的状态栏
     */
    private void showStatusView(PhoneViewHolder holder, int status) {
        int statusTips;
        holder.phoneCurrentWindow.setVisibility(View.INVISIBLE);
        holder.statusLl.setVisibility(View.VISIBLE);
        holder.phoneStatusIv.setVisibility(View.INVISIBLE);
        holder.phoneStatusView.setBackgroundResource(R.drawable.shape_phone_wait_bg);
        holder.waitView.setVisibility(View.VISIBLE);
        holder.waitView.show();
        switch (status) {
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_CREATE:
                statusTips = R.string.phone_status_created;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_BACKUP:
                statusTips = R.string.phone_status_backup;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_RESTART:
                statusTips = R.string.phone_status_restart;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_OPEN_ROOT:
                statusTips = R.string.phone_status_open_root;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_CLOSE_ROOT:
                statusTips = R.string.phone_status_close_root;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_REPLACE_IMAGE:
                statusTips = R.string.phone_status_replace_image;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_FORMAT:
                statusTips = R.string.phone_status_format_phone;
                break;
            case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_UPDATE:
                statusTips = R.string.phone_status_update;
                break;
            default:
                //非等待中的状态显示连接失败
                holder.waitView.setVisibility(View.INVISIBLE);
                holder.phoneStatusIv.setImageDrawable(context.getDrawable(R.mipmap.phone_connect_fail_ic));
                holder.phoneStatusIv.setVisibility(View.VISIBLE);
                holder.phoneStatusView.setBackgroundResource(R.drawable.shape_phone_disconnected_bg);
                switch (status) {
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_STOPPED:
                        statusTips = R.string.phone_status_stop;
                        break;
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_UNKNOWN:
                        statusTips = R.string.phone_status_unknown;
                        break;
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_MAINTAINING:
                        statusTips = R.string.phone_status_maintaining;
                        break;
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_DELETING:
                        statusTips = R.string.phone_status_deleting;
                        break;
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_SLEEPING:
                        statusTips = R.string.phone_status_sleeping;
                        break;
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_EXITED:
                        statusTips = R.string.phone_status_exited;
                        break;
                    case CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_PAUSED:
                        statusTips = R.string.phone_status_pause;
                        break;
                    default:
                        statusTips = R.string.phone_status_init;
                        break;
                }
        }
        holder.statusTipsTv.setText(statusTips);

    }

    /**
     * Converts dp to pixels, adding 0.5 so that truncating the result rounds to the nearest pixel.
     * For example, density 2.0 and 10 dp give 20.5.
     */
    protected float dp2px(float value) {
        float scale = context.getResources().getDisplayMetrics().density;
        return value * scale + 0.5f;
    }

    /**
     * Builds HTML with a white prefix and the time left until lastTrialEndTime, or until
     * trialEndDate when that is empty; both use yyyy-MM-dd HH:mm:ss. Hours are shown when
     * non-zero, otherwise minutes. For example, 90061 s left gives days 1, hours 1, minutes 1 and
     * the text 1天1小时, with minutes dropped.
     */
    private StringBuilder getEndTime(Phone phone) {
        StringBuilder showTime = new StringBuilder();
        if (phone != null) {
            showTime.append("<font color='#FFFFFF'>剩余</font>");
            Calendar endCalender = Calendar.getInstance();
            long startTime = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (TextUtils.isEmpty(phone.lastTrialEndTime)) {
                    endCalender.setTime(simpleDateFormat.parse(phone.trialEndDate));
                } else {
                    endCalender.setTime(simpleDateFormat.parse(phone.lastTrialEndTime));
                }

                long endTime = endCalender.getTimeInMillis();

                // Whole seconds left. The divisions below give whole days, hours within the day
                // and minutes within the hour.
                long remainedTime = (endTime - startTime) / 1000;
                long remainedDay = (remainedTime / 86400);
                long remainedHour = (remainedTime / 3600) % 24;
                long remainedMinute = (remainedTime / 60) % 60;
                Log.d(TAG, "getEndTime: ");
                // A positive remainder under 60 s has day, hour and minute all 0, so it shows 0分钟.
                if (remainedTime > 0) {
                    if (remainedDay > 0) {
                        showTime.append("<font color='#FF770D'>");
                        showTime.append(remainedDay).append("天");
                    }
                    if (remainedHour > 0) {
                        showTime.append(remainedHour).append("小时");
                    } else if (remainedMinute >= 0) {
                        showTime.append(remainedMinute).append("分钟");
                    }
                } else {
                    LogUtils.eTag(TAG, " 时间已过期。");
                    // The prefix is cleared, leaving only the expired text.
                    showTime.delete(0, showTime.length());
                    showTime.append("<font color='#FF770D'>").append("已过期");
                }

                showTime.append("</font>");
            } catch (Exception e) {
                LogUtils.iTag(TAG, Log.getStackTraceString(e));
            }
        }
        return showTime;
    }

    @Override
    public int getItemCount() {
        return mPhones.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for the purchase row; its views are looked up once when the holder is created.
     */
    public static class BuyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout buyPhoneRl;
        public TextView buyPhoneBtn;
        public LinearLayout baseContainer;

        public BuyViewHolder(@NonNull View itemView) {
            super(itemView);
            buyPhoneRl = itemView.findViewById(R.id.buy_phone_rl);
            buyPhoneBtn = itemView.findViewById(R.id.buy_tv);
            baseContainer = itemView.findViewById(R.id.base_container);
        }
    }

    /**
     * Holder for a phone row; views are looked up once here and reused on each bind.
     * phoneCurrentWindow's tag carries the bound vm_id for the screenshot check.
     */
    public static class PhoneViewHolder extends RecyclerView.ViewHolder {
        public ImageView phoneLevelIv;
        public ImageView phoneCurrentWindow;
        public RelativeLayout loadErrorRv;
        public RelativeLayout mPhoneMessageRl;
        public ImageView mPhoneSetting;
        public TextView phoneName;
        public TextView phoneExpireTimeTv;
        private RelativeLayout statusLl;
        private final LinearLayout baseContainer;
        private final AVLoadingIndicatorView waitView;
        public TextView statusTipsTv;
        private final LinearLayout selectLl;
        public View selectView;
        public View phoneStatusView;
        public TextView phoneResolutionTv;
        public ImageView phoneStatusIv;
        private LinearLayout phoneLocationLl;
        public TextView phoneLocationTv;

        public PhoneViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneLevelIv = itemView.findViewById(R.id.phone_lev_iv);
            phoneCurrentWindow = itemView.findViewById(R.id.phone_window_iv);
            loadErrorRv = itemView.findViewById(R.id.load_error_rv);
            mPhoneMessageRl = itemView.findViewById(R.id.phone_message_rl);
            //设置
            mPhoneSetting = itemView.findViewById(R.id.phone_setting);
            //名字
            phoneName = itemView.findViewById(R.id.phone_name_tv);
            phoneExpireTimeTv = itemView.findViewById(R.id.phone_expire_time_tv);
            statusLl = itemView.findViewById(R.id.status_ll);
            baseContainer = itemView.findViewById(R.id.base_container);
            waitView = itemView.findViewById(R.id.wait_view);
            statusTipsTv = itemView.findViewById(R.id.status_tv);
            selectLl = itemView.findViewById(R.id.select_ll);
            selectView = itemView.findViewById(R.id.select_view);
            phoneStatusView = itemView.findViewById(R.id.phone_status_view);
            phoneResolutionTv = itemView.findViewById(R.id.phone_resolution_tv);
            phoneStatusIv = itemView.findViewById(R.id.phone_status_iv);
            phoneLocationLl = itemView.findViewById(R.id.phone_location_ll);
            phoneLocationTv = itemView.findViewById(R.id.phone_location_tv);
        }
    }

    /**
     * Selects or clears every row that has a vm_id, updating both the flag and the maps, then
     * redraws all rows. When types are mixed, phones of the type that did not enter the maps first
     * are rejected by addSelectPhoneMap.
     */
    public void setSelectAll(boolean isAll) {
        mPhones.forEach(phone -> {
            if (TextUtils.isEmpty(phone.vm_id)) return;
            phone.isSelect = isAll;
            if (isAll) {
                addSelectPhoneMap(phone);
            } else {
                removeSelectPhoneMap(phone);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller change the adapter's
     * selection.
     */
    public HashMap<String, String> getSelectedBelvonorPhoneMap() {
        return selectedBelvonorPhoneMap;
    }

    public HashMap<String, String> getSelectedBaiduPhoneMap() {
        return selectedBaiduPhoneMap;
    }

    /**
     * Type 1 phones go into the belvonor map as vm_id mapped to vm_info; other phones go into the
     * Baidu map as vm_id mapped to code. A phone is added only while the other map is empty.
     * Otherwise, if a listener is set, the error is reported and isSelect is set back to false.
     */
    private void addSelectPhoneMap(Phone phone) {
        if (phone.phoneType == 1) {
            //大于0就是其他类型已经存进来了
            if (selectedBaiduPhoneMap.size() == 0) {
                selectedBelvonorPhoneMap.put(phone.vm_id, phone.vm_info);
            } else if (mListener != null) {
                mListener.onSelectedTypeError(1);
                phone.isSelect = false;
            }
        } else if (selectedBelvonorPhoneMap.size() == 0) {
            selectedBaiduPhoneMap.put(phone.vm_id, ((BaiduPhone) phone).code);
        } else if (mListener != null) {
            mListener.onSelectedTypeError(2);
            phone.isSelect = false;
        }
    }

    /**
     * Removing an id that is not in the map leaves it unchanged.
     */
    private void removeSelectPhoneMap(Phone phone) {
        if (phone.phoneType == 1) {
            selectedBelvonorPhoneMap.remove(phone.vm_id);
        } else {
            selectedBaiduPhoneMap.remove(phone.vm_id);
        }
    }

    /**
     * Callbacks from the rows. onSelectedChange receives whether every phone is selected and the
     * toggled phone's type. onSelectedTypeError receives 1 when a type-1 phone was rejected and 2
     * for any other type.
     */
    interface OnPhoneItemClickListener {
        void onClickBuyPhone();

        /**
         * item点击事件
         */
        void onPhoneClick(Phone phone, int pos);

        /**
         * item菜单点击事件
         */
        void onPhoneMenuClick(Phone phone, int pos);

        void onSelectedChange(boolean isSelectedAll, int type);

        void onSelectedTypeError(int errorType);
    }
}
