/*
 * Main screen of the farm helper. onCreate wires the views, reads settings into the shared
 * AppState client, registers ConnectionChangeReciver and rolls which of two ad views will be
 * shown. After login, onLoginSuccess starts FarmTask on the client. loadFishList and loadSeedList
 * fill the spinners from JSON strings, which are kept so onResume can rebuild the lists. appendLog
 * writes timestamped lines into the scrolled log, and getHandler hands out the handler created in
 * onCreate so other code can post back to this activity.
 */
package com.melvaza.qqfarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.as;
import com.google.ads.aw;
import com.melvaza.pay.PayActivity;
import com.melvaza.qqfarm.api.QzoneFarmApi;
import com.melvaza.qqfarm.task.FarmTask;
import com.melvaza.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.youmi.android.AdView;
import net.youmi.android.al;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主程序界面
 */
public class MainActivity extends PayActivity implements HandlerProvider {
    private Spinner seedSpinner;

    private Spinner fishSpinner;
    private Button loginButton;
    private TextView logView;
    Button plantButton;
    Button visitButton;
    ScrollView logScroll;
    /**
     * Created only in onResume once the client is logged in; the exit menu item cancels
     * notifications through it when it is set.
     */
    private NotificationManager notifyMgr;

    private Intent notifyIntent;
    private PendingIntent pendingIntent;
    private Notification notification;

    /**
     * Last JSON passed to loadSeedList and replayed by onResume; null makes loadSeedList use the
     * bundled R.string.seed list.
     */
    private String seedJson;
    /**
     * Last JSON passed to loadFishList and replayed by onResume; null or empty means no fish list
     * is built.
     */
    private String fishJson;

    private Handler handler;
    private LinearLayout adLayout;
    /**
     * Set once in onCreate by comparing a random 0..99 against the ad_rate setting; it decides
     * which ad view onLoginSuccess adds.
     */
    private boolean adEnabled;
    // 广告视图
    private AdView adView;
    private ConnectionChangeReciver receiver;

    /**
     * 成功登陆
     */
    public final void onLoginSuccess() {
        appendLog("登陆成功，开始初始化种子列表，请稍等...");
        // FarmTask is started with the shared AppState client, while the log line above tells the
        // user the seed list is still loading.
        new FarmTask(this).execute(AppState.getClient());

        // When the rate roll enabled ads, the first ad view is added and sent a request; otherwise
        // the second view is set up with its app id and secret and added at full width.
        if (adEnabled) {
            com.google.ads.AdView adView = new com.google.ads.AdView(this, aw.b, "YOUR_ADMOB_PUBLISHER_ID");
            adLayout.addView(adView);
            // Initiate a generic request to load it with an ad
            adView.a(new as());
        } else {
            //增加一个广告条
            adView = new AdView(this);
            al.a(MainActivity.this, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            adLayout.addView(adView, params);
        }
    }

    /**
     * 加载鱼苗列表
     */
    public final void loadFishList(String json) {
        // The JSON is stored before the empty check, so onResume replays the same value even when
        // nothing is built from it.
        fishJson = json;
        if (json == null || "".equals(json))
            return;
        SpinnerItem[] fishs = null;
        try {
            JSONArray fishArray = new JSONArray(json);
            int count = 0;
            // Two passes are made: the first counts entries whose lock is 1 to size the array
            // exactly, and the second fills it, so fish with locks 1, 0, 1 give a two-item
            // spinner.
            for (int i = 0; i < fishArray.length(); i++) {
                if (fishArray.optJSONObject(i).optInt("lock") == 1) {
                    count++;
                }
            }
            fishs = new SpinnerItem[count];
            int j = 0;
            for (int i = 0; i < fishArray.length(); i++) {
                if (fishArray.optJSONObject(i).optInt("lock") == 1) {
                    fishs[j] = new SpinnerItem();
                    JSONObject fish = fishArray.getJSONObject(i);
                    fishs[j].setKey(fish.getString("fid") + "");
                    // The label joins name, output hours, price and sale: name A, output 5, price
                    // 10 and sale 20 give A(5小时,10,20).
                    fishs[j].setValue(fish.getString("name") + "(" + fish.getInt("output") + "小时," + fish.opt("price") + "," + fish.opt("sale") + ")");
                    j++;
                }
            }
        } catch (Exception ex) {
            // A parse error is printed and leaves the spinner as it was, as when no list came.
            ex.printStackTrace();
            return;
        }
        fishSpinner.setEnabled(true);
        ArrayAdapter<SpinnerItem> arrayAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, fishs);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fishSpinner.setAdapter(arrayAdapter);
        fishSpinner.setOnItemSelectedListener(new ItemSelectListener(this));
        // The selected fish becomes "2" whenever the list parses.
        AppState.setFishId("2");
    }

    @Override
    public final Handler getHandler() {
        return handler;
    }

    /**
     * 加载种子列表
     */
    public final void loadSeedList(String json) {
        seedJson = json;
        // Unlike the fish list, a null seed JSON falls back to the seed list bundled as
        // R.string.seed.
        if (json == null) {
            json = getString(R.string.seed);
        }
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        // cId holds the last chosen seed id; the index of the matching parsed seed is kept for
        // preselection and defaults to 0.
        String lastSeed = p.getString("cId", "");
        SpinnerItem[] seeds = null;
        int selectedIndex = 0;
        try {
            JSONArray seedArray = new JSONArray(json);
            seeds = new SpinnerItem[seedArray.length()];
            for (int i = 0; i < seeds.length; i++) {
                seeds[i] = new SpinnerItem();
                JSONObject seed = seedArray.getJSONObject(i);
                seeds[i].setKey(seed.getString("cId") + "");
                if (lastSeed.equals(seeds[i].getKey())) {
                    selectedIndex = i;
                }
                // growthCycle is shown as whole hours by dividing by 3600 with integer division:
                // 7200 gives 2小时, and 5400 gives 1小时.
                seeds[i].setValue(seed.getString("cName") + "(" + ((seed.getInt("growthCycle") / 60) / 60) + "小时," + seed.getInt("cLevel") + "级)");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        seedSpinner.setEnabled(true);
        ArrayAdapter<SpinnerItem> arrayAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, seeds);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seedSpinner.setAdapter(arrayAdapter);
        seedSpinner.setOnItemSelectedListener(new ItemSelectPrefListener(this));
        if (!"".equals(lastSeed)) {
            seedSpinner.setSelection(selectedIndex);
        }
    }

    /**
     * 追加日志信息
     */
    public final void appendLog(String msg) {
        // Each line gets an HH:mm:ss prefix followed by a colon, so "ok" at 09:05:30 becomes
        // 09:05:30:ok.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        logView.append(formatter.format(new Date()) + ":" + msg + "\n");
        // ScrollRunnable is posted to the scroll view so that it runs after this append has been
        // handled, not during it.
        this.logScroll.post(new ScrollRunnable(this));
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted and only shows a toast, so the activity can be left only through the
        // menu's exit item.
        ToastUtils.show(this, "请打开菜单中点击退出按钮来退出本程序！");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //友盟
        com.umeng.a.d.a(this);
        com.umeng.a.d.a();
        com.umeng.b.e.b(this);
        AppState.checkNetwork(this);
        // Registers this activity as the handler provider; handler itself is assigned only near
        // the end of this method, so getHandler returns null until then.
        AppState.setHandlerProvider(this);
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectionChangeReciver();
        // From here on, connectivity broadcasts update AppState's proxy through
        // ConnectionChangeReciver.
        registerReceiver(receiver, intentFilter);
        // ad_rate works as a percentage: with 30, random values 0..29 enable the first ad view,
        // about 30% of launches. A missing setting leaves adEnabled false, and a non-numeric one
        // makes Integer.valueOf throw.
        String rateStr = com.umeng.b.e.a(this, "ad_rate");
        if (rateStr != null && !"".equals(rateStr)) {
            Random rand = new Random();
            int s = rand.nextInt(100);
            if (s < Integer.valueOf(rateStr)) {
                adEnabled = true;
            }
        } else {
            adEnabled = false;
        }
        adLayout = (LinearLayout) findViewById(R.id.adLayout);
        logView = (TextView) findViewById(R.id.txtLog);
        loginButton = (Button) findViewById(R.id.btn_login);
        plantButton = (Button) findViewById(R.id.btnPlantMyFarm);
        visitButton = (Button) findViewById(R.id.btnVisitFriends);
        seedSpinner = (Spinner) findViewById(R.id.seedList);
        logScroll = (ScrollView) findViewById(R.id.ScrollView01);
        fishSpinner = (Spinner) findViewById(R.id.fishList);
        // The activity starts with seed id "2" and no selected fish; both spinners stay disabled
        // until their lists load.
        AppState.setSeedId("2");
        AppState.setFishId(null);
        this.seedSpinner.setEnabled(false);
        this.fishSpinner.setEnabled(false);
        //获取设置参数
        SharedPreferences setting = getSharedPreferences("SettingActivity", MODE_PRIVATE);
        // The preference keys map to client fields as bSteal to helpFriends, bStealNoExp to
        // stopWithoutExp, bDog to avoidFedDogs and bBeast to fightBeasts, each defaulting to true.
        boolean helpFriends = setting.getBoolean("bSteal", true);
        AppState.getClient().helpFriends = helpFriends;
        AppState.getClient().stopWithoutExp = setting.getBoolean("bStealNoExp", true);
        AppState.getClient().avoidFedDogs = setting.getBoolean("bDog", true);
        AppState.getClient().fightBeasts = setting.getBoolean("bBeast", true);
        System.out.println("rs =" + helpFriends);
        loginButton.setOnClickListener(new StartLoginClickListener(this));
        plantButton.setOnClickListener(new PlantMyFarmClickListener(this));
        visitButton.setOnClickListener(new VisitFriendsClickListener(this));
        // Created after AppState.setHandlerProvider has already registered this activity, so
        // anything calling getHandler earlier gets null.
        handler = new MessageHandler(this);
        this.appendLog("欢迎使用QQ农场助手，本软件目的是为了解放双手，所以请适量使用！");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.setting:
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.help:
                super.showAlert("QQ农场助手帮助", this.getString(R.string.help_content));
                break;
            // Exit clears this app's notifications, including the ongoing one posted in onResume,
            // and then ends the whole process.
            case R.id.exit:
                if (this.notifyMgr != null) {
                    this.notifyMgr.cancelAll();
                }
                System.exit(0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        com.umeng.b.e.a(this);
        QzoneFarmApi client = AppState.getClient();
        if (client != null) {
            // The log view is looked up again and both lists are rebuilt from the stored JSON so
            // they reappear after the activity returns; the visit button starts disabled.
            logView = (TextView) findViewById(R.id.txtLog);
            this.loadFishList(this.fishJson);
            this.loadSeedList(this.seedJson);
            this.visitButton.setEnabled(false);
            // A logged-in client locks the login button and posts an ongoing notification with id
            // 0 that reopens this activity; each resume posts it again under the same id, which
            // replaces it.
            if (client.isLoggedIn()) {
                this.loginButton.setEnabled(false);
                this.loginButton.setText("已登陆农场，欢迎您使用");
                this.notifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                this.notifyIntent = new Intent(this, MainActivity.class);
                this.pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
                this.notification = new Notification();
                this.notification.flags = Notification.FLAG_ONGOING_EVENT;
                this.notification.icon = R.drawable.icon;
                this.notification.tickerText = "QQ农场助手正在运行...";
                this.notification.setLatestEventInfo(this, "QQ农场助手", "QQ农场助手正在运行...", pendingIntent);
                this.notifyMgr.notify(0, notification);
            } else {
                // When not logged in, planting is disabled; visiting is re-enabled only when the
                // client has farm info.
                this.plantButton.setEnabled(false);
            }
            if (client.getFarmInfo() != null) {
                this.visitButton.setEnabled(true);
            }
        }
    }
}
