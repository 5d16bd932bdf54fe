/*
 * The start of the demo app. Robolectric stands in for Android, the host: this launches
 * MainActivity with Bluetooth on and the LF reader's stand-in paired, and does what a user does,
 * printing the screen (the title's two texts and the log list) after each step. The reader sends
 * the lines of the file named as the first argument. Not part of the test suite.
 */
package com.telsara.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telsara.demo.MainActivity;
import com.telsara.demo.R;
import com.telsara.demo.TelsaRaSelectActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DemoStart {
    private static final String LINES = "telsara.lines";

    public static void main(String[] args) {
        System.setProperty(LINES, args[0]);
        Result result = new JUnitCore().run(DemoStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty(LINES)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LfReader reader = new LfReader("LF20261215", "00:11:22:33:44:55");
        reader.pair();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        show("The app opens", main.get());

        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<TelsaRaSelectActivity> select =
                Robolectric.buildActivity(TelsaRaSelectActivity.class, pick.intent).setup();
        ListView paired = (ListView) select.get().findViewById(R.id.paired_devices);
        System.out.println("== The device list: " + select.get().getTitle());
        for (int i = 0; i < paired.getCount(); i++) System.out.println("  " + paired.getItemAtPosition(i).toString().replace("\n", " "));
        shadowOf(paired).performItemClick(0);
        shadowOf(main.get()).receiveResult(pick.intent, shadowOf(select.get()).getResultCode(), shadowOf(select.get()).getResultIntent());
        select.destroy();
        waitForLog(main.get(), 2);
        show("The reader is tapped in the device list", main.get());

        for (String line : lines) reader.send(line);
        waitForLog(main.get(), 2 + lines.size() - 1);
        show("The reader sends " + lines.size() + " lines", main.get());

        main.get().findViewById(R.id.button_clear).performClick();
        show("Clear is pressed", main.get());
        main.pause().stop().destroy();
    }

    /** Lets the monitor's threads post to the main looper until the log has count lines. */
    private static void waitForLog(Activity activity, int count) throws InterruptedException {
        ListView log = (ListView) activity.findViewById(R.id.in);
        for (int i = 0; i < 100 && log.getAdapter().getCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(String step, Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        System.out.println("  title: [" + ((TextView) activity.findViewById(R.id.title_left_text)).getText()
                + "] [" + ((TextView) activity.findViewById(R.id.title_right_text)).getText() + "]");
        ListView log = (ListView) activity.findViewById(R.id.in);
        for (int i = 0; i < log.getAdapter().getCount(); i++) System.out.println("  " + log.getAdapter().getItem(i));
    }
}
