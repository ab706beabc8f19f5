package com.melvaza.qqfarm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.melvaza.qqfarm.task.FarmTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import qqserver.Phone;
import qqserver.QQServer;

/**
 * Runs the app as a user does, against the stand-in server started with the script a test gives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String CHECK = "check ptui_checkVC('0','!ABC','\\x00\\x00\\x00\\x00\\x00\\x00\\x30\\x39');";
    static final String LOGIN_OK = "login ptuiCB('0','0','','1','登录成功！', 'nick');";
    static final String SEEDS = "cgi_farm_getseedinfo.getSeedInfo [{\"cId\":2,\"cName\":\"白萝卜\",\"growthCycle\":36000,\"cLevel\":0},"
            + "{\"cId\":4,\"cName\":\"玉米\",\"growthCycle\":50400,\"cLevel\":2}]";
    static final String FISH = "cgi_fish_list [{\"fid\":1,\"name\":\"鲫鱼\",\"output\":12,\"price\":50,\"sale\":80,\"lock\":1},"
            + "{\"fid\":2,\"name\":\"鲤鱼\",\"output\":18,\"price\":120,\"sale\":200,\"lock\":0},"
            + "{\"fid\":3,\"name\":\"草鱼\",\"output\":24,\"price\":200,\"sale\":330,\"lock\":1}]";
    static final String USER = "\"user\":{\"uId\":\"1001\",\"uinLogin\":\"12345\",\"money\":500,\"exp\":1200}";

    QQServer server;
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** What the app keeps in static fields starts anew, as in a new process. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(AppState.class, "client", null);
        AppState.proxyHost = null;
        AppState.proxyPort = 0;
        ReflectionHelpers.setStaticField(FarmTask.class, "farmIndexExecuted", false);
        ReflectionHelpers.setStaticField(FarmTask.class, "useLastFarmIndexContent", false);
        System.clearProperty("ad_rate");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server with the script, then the app on a mobile network whose APN proxy is the server. */
    void start(String... script) throws IOException {
        server = new QQServer(Arrays.asList(script), 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Phone.useMobileNetwork("127.0.0.1", "" + server.getPort());
        idle();
    }

    /** Taps 登陆 on the main screen, which goes to the background, and gives the login screen. */
    LoginActivity openLogin() {
        main.findViewById(R.id.btn_login).performClick();
        controller.pause();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void submit(LoginActivity login, String qq, String password) {
        ((TextView) login.findViewById(R.id.txtQQ)).setText(qq);
        ((TextView) login.findViewById(R.id.txtPwd)).setText(password);
        login.findViewById(R.id.btn_login_submit).performClick();
    }

    /** Logs in without captcha and waits until the first run of FarmTask has loaded the lists. */
    void login() {
        submit(openLogin(), "12345", "secret");
        controller.resume();
        waitForButtons();
    }

    void tapAndWait(int id) {
        main.findViewById(id).performClick();
        waitForButtons();
    }

    /** Waits until a task has ended: both farm buttons are enabled again. */
    void waitForButtons() {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (main.findViewById(R.id.btnPlantMyFarm).isEnabled() && main.findViewById(R.id.btnVisitFriends).isEnabled()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the task did not end: " + log());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String log() {
        return ((TextView) main.findViewById(R.id.txtLog)).getText().toString();
    }

    /** The requests the server received under this KEY, in order. */
    List<String> sent(String key) {
        List<String> requests = new ArrayList<>();
        for (String request : server.getReceived()) {
            if (request.split(" ")[1].equals(key)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** The value of the parameter in each request sent under this KEY. */
    List<String> sent(String key, String name) {
        List<String> values = new ArrayList<>();
        for (String request : sent(key)) {
            Matcher m = Pattern.compile("[{ ]" + name + "=(.*?)(, |})").matcher(request);
            values.add(m.find() ? m.group(1) : null);
        }
        return values;
    }
}
