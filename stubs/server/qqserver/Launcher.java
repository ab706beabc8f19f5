// Starts the app the way a user runs it, on Robolectric as the host (no phone here), against the
// QQServer stand-in. Not part of the tests; README gives the command:
//   mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dqq=.. -Dpwd=.. -Dcode=..]
// The phone is put on a mobile network whose APN proxy is the stand-in; then it taps and types as
// a user: log in (the captcha when asked), pick a seed and a fish, tend my farm, visit friends.
package qqserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvaza.qqfarm.LoginActivity;
import com.melvaza.qqfarm.MainActivity;
import com.melvaza.qqfarm.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private MainActivity main;

    @Test
    public void run() throws Exception {
        QQServer server = new QQServer(Files.readAllLines(Paths.get(System.getProperty("farm.script", "stubs/server/farm.script"))), 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Phone.useMobileNetwork("127.0.0.1", "" + server.getPort());
        shadowOf(Looper.getMainLooper()).idle();

        tap(R.id.btn_login);
        controller.pause();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.txtQQ)).setText(System.getProperty("qq", "12345"));
        ((TextView) login.findViewById(R.id.txtPwd)).setText(System.getProperty("pwd", "secret"));
        login.findViewById(R.id.btn_login_submit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.findViewById(R.id.txtVerifyCode) != null) {
            ((TextView) dialog.findViewById(R.id.txtVerifyCode)).setText(System.getProperty("code", "ABCD"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        controller.resume();
        waitForButtons();

        pickLast(R.id.seedList);
        pickLast(R.id.fishList);
        tap(R.id.btnPlantMyFarm);
        waitForButtons();
        tap(R.id.btnVisitFriends);
        waitForButtons();

        System.out.println("==== screen log ====\n" + ((TextView) main.findViewById(R.id.txtLog)).getText());
        System.out.println("==== server received ====");
        server.getReceived().forEach(System.out::println);
        server.stop();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickLast(int id) {
        Spinner spinner = (Spinner) main.findViewById(id);
        if (spinner.getCount() > 0) {
            spinner.setSelection(spinner.getCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, a minute at most, until the farm buttons are enabled again. */
    private void waitForButtons() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (main.findViewById(R.id.btnPlantMyFarm).isEnabled() && main.findViewById(R.id.btnVisitFriends).isEnabled()) {
                return;
            }
        }
    }
}
