/*
 * Drives MainActivity and SettingActivity under Robolectric and checks what a user would see
 * (toasts, log text, enabled spinners, the help dialog) and what reaches the QzoneFarmApi client
 * held by AppState. Stored values are written to the SharedPreferences file named after each
 * activity before that activity is built, so they are in place when it reads them. Both spinners
 * are also fed JSON text directly through loadSeedList and loadFishList to check labels and
 * rejected lists.
 */
package com.melvaza.qqfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.melvaza.qqfarm.api.QzoneFarmApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsTheWelcomeWithListsLockedAndReadsTheSettingsIntoTheClient() {
        // Per the assertions below, bSteal false ends as helpFriends false and bDog false as
        // avoidFedDogs false; stopWithoutExp and fightBeasts are not stored here and come out
        // true.
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("bSteal", false).putBoolean("bDog", false).commit();
        // With no active network, the start must show the no-network toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Only create() runs, so the toast, the welcome line, the locked lists and the client
        // settings must all hold before the activity is started or resumed.
        main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals("网络没有连接，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        assertTrue(log().contains("欢迎使用QQ农场助手"));
        assertFalse(main.findViewById(R.id.seedList).isEnabled());
        assertFalse(main.findViewById(R.id.fishList).isEnabled());
        QzoneFarmApi client = AppState.getClient();
        assertFalse(client.helpFriends);
        assertTrue(client.stopWithoutExp);
        assertFalse(client.avoidFedDogs);
        assertTrue(client.fightBeasts);
    }

    @Test
    public void settingsScreenKeepsItsTicksWhereTheMainScreenReadsThemAtStart() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        CheckBox dog = (CheckBox) settings.findViewById(R.id.bDog);
        // With nothing stored, the dog box starts ticked; one click unticks it.
        assertTrue(dog.isChecked());
        dog.performClick();

        // The untick must carry over to a fresh MainActivity's client and a fresh
        // SettingActivity's box, while helpFriends, never touched, keeps its ticked default.
        newProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AppState.getClient().avoidFedDogs);
        assertTrue(AppState.getClient().helpFriends);
        assertFalse(((CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.bDog)).isChecked());
    }

    @Test
    public void helpShowsTheHelpTextAndBackOnlyToasts() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.help);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.help_content), shadowOf(help).getMessage().toString());
        // The positive button must close the dialog, checked once idle() has run.
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(help.isShowing());

        // Back does not finish the activity; it only toasts that quitting goes through the menu.
        main.onBackPressed();
        assertEquals("请打开菜单中点击退出按钮来退出本程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void seedLabelsShowWholeHoursTheLastSeedIsPreselectedAndBadListsAreLeftOut() {
        // cId holds the last picked seed; with "4" stored, the spinner opens on 玉米 and AppState
        // reports seed id "4".
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("cId", "4").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        Spinner seeds = (Spinner) main.findViewById(R.id.seedList);
        assertTrue(seeds.isEnabled());
        assertEquals("玉米(14小时,2级)", seeds.getSelectedItem().toString());
        assertEquals("4", AppState.getSeedId());

        // growthCycle counts seconds, and the label shows whole hours cut down: 5400 s is 1.5 h
        // and shows as 1小时, and cLevel 1 shows as 1级.
        main.loadSeedList("[{\"cId\":9,\"cName\":\"草莓\",\"growthCycle\":5400,\"cLevel\":1}]");
        assertEquals("草莓(1小时,1级)", seeds.getItemAtPosition(0).toString());

        // a list that does not parse leaves each spinner as it was
        main.loadSeedList("[{\"cId\":9}");
        // The one-item strawberry list from above is still in place.
        assertEquals(1, seeds.getCount());
        // A fish list made only of locked entries leaves the fish spinner disabled.
        main.loadFishList("[{\"lock\":1},{\"lock\":1}]");
        assertFalse(main.findViewById(R.id.fishList).isEnabled());
    }
}
