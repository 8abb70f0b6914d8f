package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.dialogText;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.texts;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.data.Phone;
import com.belvonor.cloudphone.ui.display.ResolutionSettingActivity;
import com.belvonor.cloudphone.ui.phone.FreeTrialActivity;
import com.belvonor.cloudphone.ui.phone.GroupingManagementActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.phone.StartAndCloseAppActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.baidu.phone.PhoneRunningActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen as the sign-in routing opens it, against the API stand-in (user2 owns phones of both kinds). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class PhoneListTest {
    private SelectPhoneActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
    }

    private void openMain(String user) throws Exception {
        Intent routed = nextStarted(LoginActivityTest.login(user, "pass1234"));
        main = Robolectric.buildActivity(SelectPhoneActivity.class, routed).setup().get();
        list = main.findViewById(R.id.phone_list_rv);
    }

    /** The row of the list that shows this phone name. */
    private View row(String name) throws Exception {
        return row(list, name);
    }

    static View row(RecyclerView list, String name) throws Exception {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.phone_name_tv);
                if (tv != null && name.equals(tv.getText().toString())) {
                    return (found[0] = list.getChildAt(i)) != null;
                }
            }
            return false;
        });
        return found[0];
    }

    private View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A menu entry of the row menu's grid, by its label. */
    private void menuItem(int label) throws Exception {
        ViewGroup grid = popup().findViewById(R.id.util_menu_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(main.getString(label))) {
                tap(grid.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + main.getString(label));
    }

    @Test
    public void listShowsBothKindsAndARename() throws Exception {
        openMain("user2");
        row("Phone A");
        row("Abroad A");
        tap(row("Phone A").findViewById(R.id.phone_setting));
        tap(popup().findViewById(R.id.current_phone_ll));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.phone_name_et)).setText("Renamed A");
        tap(rename.findViewById(R.id.confirm_tv));
        row("Renamed A");
        assertEquals("Renamed A", api.phone("101").get("phone_name").getAsString());
    }

    @Test
    public void openingEachKindStartsItsScreen() throws Exception {
        openMain("user2");
        tap(row("Phone B").findViewById(R.id.load_error_rv));
        Intent own = nextStarted(main);
        assertEquals(IndividualPhoneActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("102", ((PhoneParams) own.getParcelableExtra("key_phone_params")).id);
        tap(row("Abroad A").findViewById(R.id.load_error_rv));
        Intent baidu = nextStarted(main);
        assertEquals(PhoneRunningActivity.class.getName(), baidu.getComponent().getClassName());
        assertEquals("Abroad A", ((Phone) baidu.getSerializableExtra("extra.phoneInfo")).vm_info);
        assertFalse(baidu.getStringExtra("extra.token").isEmpty());
    }

    @Test
    public void thumbnailsComeFromTheScreenshotUrlAndTheBaiduProxy() throws Exception {
        // Glide fetches through the platform's connection: let it trust the stand-in's key as the app's client does.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(((OkHttpClient) ApiClient.getClient().callFactory()).sslSocketFactory());
        try {
            openMain("user2");
            assertThumbnail("Phone A");
            assertThumbnail("Abroad A");
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
        }
        assertTrue(api.log().stream().anyMatch(l -> l.startsWith("batch 7 ") && l.contains("101")));
    }

    /** The row's screenshot view shows a loaded picture, not the placeholder it starts with. */
    private void assertThumbnail(String name) throws Exception {
        View row = row(name);
        waitFor(() -> {
            StartTestSupport.idleFor(Duration.ofMillis(200));
            Drawable d = ((ImageView) row.findViewById(R.id.phone_window_iv)).getDrawable();
            return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.mipmap.select_phone_load_error_bg;
        });
    }

    @Test
    public void anExpiredPhoneIsRefused() throws Exception {
        openMain("user2");
        tap(row("Phone Old").findViewById(R.id.load_error_rv));
        waitFor(() -> dialogText().contains("云手机使用时间已到期，不能连接。"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void batchRestartReachesOnlyTheSelectedPhones() throws Exception {
        openMain("user2");
        tap(row("Phone A").findViewById(R.id.select_ll));
        tap(main.findViewById(R.id.batch_restart));
        StartTestSupport.tapInDialog("确定");
        waitFor(() -> api.log().contains("rebuild 101"));
        assertEquals(0, api.log().stream().filter(l -> l.startsWith("rebuild") && l.contains("102")).count());
    }

    @Test
    public void groupFilterShowsOnlyThatGroup() throws Exception {
        openMain("user2");
        row("Phone B");
        tap(main.findViewById(R.id.select_group));
        tap(popup().findViewById(R.id.group_domestic_tv));
        RecyclerView groups = popup().findViewById(R.id.rv_group_select);
        waitFor(() -> texts(groups).contains("Games"));
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (texts(groups.getChildAt(i)).equals("Games")) tap(groups.getChildAt(i).findViewById(R.id.group_name));
        }
        waitFor(() -> !texts(list).contains("Phone A"));
        assertTrue(texts(list).contains("Phone B"));
        assertFalse(texts(list).contains("Abroad A"));
    }

    @Test
    public void rowMenuStartsAppsAndSetsResolution() throws Exception {
        openMain("user2");
        tap(row("Phone A").findViewById(R.id.phone_setting));
        menuItem(R.string.select_start_app_item);
        StartAndCloseAppActivity apps = Robolectric.buildActivity(StartAndCloseAppActivity.class, nextStarted(main)).setup().get();
        ((EditText) apps.findViewById(R.id.package_name_et)).setText("com.example.game");
        tap(apps.findViewById(R.id.confirm_bt));
        waitFor(() -> api.log().toString().contains("batch 3 apps=[com.example.game]"));

        tap(row("Phone A").findViewById(R.id.phone_setting));
        menuItem(R.string.select_set_resolution_item);
        ResolutionSettingActivity res = Robolectric.buildActivity(ResolutionSettingActivity.class, nextStarted(main)).setup().get();
        // A custom size too long for an int gets the bounds toast instead of crashing.
        EditText width = res.findViewById(R.id.diy_resolution_width_et);
        EditText height = res.findViewById(R.id.diy_resolution_height_et);
        width.setText("99999999999");
        height.setText("2400");
        tap(res.findViewById(R.id.diy_resolution_rl));
        assertEquals("宽度必须在720到1440之间。", StartTestSupport.toast());
        width.setText("1080");
        height.setText("99999999999");
        tap(res.findViewById(R.id.diy_resolution_rl));
        assertEquals("高度必须在1280到2560之间。", StartTestSupport.toast());
        tap(res.findViewById(R.id.height_resolution_rl));
        StartTestSupport.tapInDialog("确认");
        waitFor(() -> api.log().toString().contains("size=1080x1920 101"));
    }

    @Test
    public void aBaiduRestartTheServerRefusesIsReported() throws Exception {
        openMain("user2");
        tap(row("Abroad A").findViewById(R.id.phone_setting));
        // Handed to another account meanwhile, so the stand-in answers HTTP 200 with code 404.
        api.baiduPhone("VM-501").addProperty("owner", 4);
        menuItem(R.string.select_restart_item);
        StartTestSupport.tapInDialog("确定");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof DefaultWaitDialog);
        waitFor(() -> !wait.isShowing());
        assertEquals("操作失败。", StartTestSupport.toast());
    }

    @Test
    public void freeTrialStartsAPhone() throws Exception {
        openMain("user4");
        FreeTrialActivity trial = Robolectric.buildActivity(FreeTrialActivity.class).setup().get();
        tap(trial.findViewById(R.id.request_trial_bt));
        waitFor(() -> (int) ReflectionHelpers.getField(trial, "mRefreshMillis") == 3);
        // The first poll finds the phone not made yet: a 204 without a body, and it polls again.
        JsonObject made = api.phone(api.log().stream().filter(l -> l.endsWith(" for user4")).findFirst().get().split(" ")[1]);
        made.addProperty("owner", 0);
        waitFor(() -> {
            StartTestSupport.idleFor(Duration.ofSeconds(1));
            return (int) ReflectionHelpers.getField(trial, "mRefreshMillis") == 6;
        });
        made.add("owner", api.user("user4").get("id"));
        waitFor(() -> {
            StartTestSupport.idleFor(Duration.ofSeconds(1));
            return dialogText().contains("申请成功。");
        });
        assertTrue(api.log().toString().contains("for user4"));
    }

    @Test
    public void groupsAreCreatedRenamedMovedAndDeleted() throws Exception {
        openMain("user2");
        Activity g = Robolectric.buildActivity(GroupingManagementActivity.class).setup().get();
        RecyclerView domestic = g.findViewById(R.id.rv_grouping_domestic);
        waitFor(() -> texts(domestic).contains("Work"));
        tap(g.findViewById(R.id.create_group_domestic));
        input("Lab");
        waitFor(() -> texts(domestic).contains("Lab"));
        tap(groupRow(domestic, "Lab").findViewById(R.id.grouping_update_name));
        input("Lab 2");
        waitFor(() -> texts(domestic).contains("Lab 2"));

        tap(groupRow(domestic, "Work").findViewById(R.id.grouping_title_area));
        waitFor(() -> texts(domestic).contains("Phone A"));
        View work = groupRow(domestic, "Work");
        RecyclerView phones = work.findViewById(R.id.grouping_cloud_phone_rv);
        tap(phones.getChildAt(0).findViewById(R.id.grouping_cloud_phone_select_are));
        tap(g.findViewById(R.id.select_move));
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.grouping_add_list);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (texts(targets.getChildAt(i)).contains("Lab 2")) tap(targets.getChildAt(i).findViewById(R.id.grouping_select_are));
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.grouping_add_edit_confirm));
        waitFor(() -> texts(groupRow(domestic, "Lab 2")).contains(g.getString(R.string.in_total, 1)));

        tap(groupRow(domestic, "Lab 2").findViewById(R.id.grouping_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.grouping_add_edit_confirm));
        waitFor(() -> !texts(domestic).contains("Lab 2"));
    }

    private void input(String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.grouping_add_edit_input)).setText(text);
        tap(d.findViewById(R.id.grouping_add_edit_confirm));
    }

    private static View groupRow(RecyclerView groups, String name) {
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView tv = groups.getChildAt(i).findViewById(R.id.grouping_name);
            if (tv != null && name.equals(tv.getText().toString())) return groups.getChildAt(i);
        }
        throw new AssertionError("no group " + name);
    }
}
