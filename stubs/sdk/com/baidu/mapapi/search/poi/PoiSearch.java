// Stand-in for the Baidu map search SDK's PoiSearch: searches a small list of places that it ships, by city and keyword.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    /** name, address, city, latitude, longitude. */
    private static final String[][] PLACES = {
            {"天安门广场", "东城区东长安街", "北京市", "39.9055", "116.3976"},
            {"故宫博物院", "东城区景山前街4号", "北京市", "39.9163", "116.3972"},
            {"颐和园", "海淀区新建宫门路19号", "北京市", "39.9999", "116.2755"},
            {"北京南站", "丰台区永外大街车站路12号", "北京市", "39.8652", "116.3786"},
            {"东方明珠广播电视塔", "浦东新区世纪大道1号", "上海市", "31.2397", "121.4998"},
            {"外滩", "黄浦区中山东一路", "上海市", "31.2400", "121.4900"},
            {"上海虹桥站", "闵行区申贵路1500号", "上海市", "31.1945", "121.3208"},
            {"广州塔", "海珠区阅江西路222号", "广州市", "23.1065", "113.3245"},
            {"广州南站", "番禺区石壁街道", "广州市", "22.9886", "113.2693"},
            {"白云山", "白云区广园中路801号", "广州市", "23.1544", "113.2983"},
    };
    private static final int PAGE_SIZE = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Finds the places whose name or address holds the keyword, those of the city first; with cityLimit only those.
     * The result reaches the listener on the main thread, RESULT_NOT_FOUND when nothing matched.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> inCity = new ArrayList<>();
        List<PoiInfo> elsewhere = new ArrayList<>();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        for (String[] place : PLACES) {
            if (keyword.isEmpty() || !(place[0].contains(keyword) || place[1].contains(keyword))) {
                continue;
            }
            PoiInfo info = new PoiInfo(place[0], place[1], place[2],
                    new LatLng(Double.parseDouble(place[3]), Double.parseDouble(place[4])));
            if (sameCity(place[2], option.city)) {
                inCity.add(info);
            } else if (!option.cityLimit) {
                elsewhere.add(info);
            }
        }
        inCity.addAll(elsewhere);
        int from = Math.min(option.pageNum * PAGE_SIZE, inCity.size());
        final PoiResult result = new PoiResult(new ArrayList<>(inCity.subList(from, Math.min(from + PAGE_SIZE, inCity.size()))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Stops results reaching the listener. */
    public void destroy() {
        mListener = null;
    }

    /** "北京" and "北京市" name the same city. */
    private static boolean sameCity(String a, String b) {
        return b != null && !b.isEmpty() && (a.startsWith(b) || b.startsWith(a));
    }
}
