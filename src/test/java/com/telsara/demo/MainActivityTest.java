/*
 * Runs MainActivity and TelsaRaSelectActivity under Robolectric with the LfReader test device and
 * checks what the user sees: the log list and the title's right-hand text through connecting,
 * reading tags, losing the link and giving up, plus starts with Bluetooth off or absent. The app
 * asks for a device as soon as it opens; openAndPickReader plays the device list by hand and hands
 * its result back, and waitForLog runs the main looper until the log reaches a given length.
 * closeApp tears down whatever activity a test leaves in main.
 */
package com.telsara.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telsara.BTMonitor;
import com.telsara.stubs.LfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NAME = "LF20261215";

    private LfReader reader;
    private ActivityController<MainActivity> main;

    @Before
    public void bluetoothOnWithAPairedReader() {
        // Bluetooth on with one bonded reader is the starting state; a test that needs another
        // state changes it before opening the app.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new LfReader(NAME, "00:11:22:33:44:55");
        reader.pair();
    }

    @After
    public void closeApp() {
        // Tests that destroy the activity themselves set main to null, so it is not torn down
        // twice.
        if (main != null) main.pause().stop().destroy();
    }

    /** Opens the app, taps the reader in the device list and hands the result back. */
    private MainActivity openAndPickReader() {
        // setup() takes the activity through to resumed, by which time it must have started the
        // device list for a result.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(TelsaRaSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The device list is built from the very intent MainActivity sent, and a tap on its first
        // paired item makes it finish with the reader's address.
        Activity select = Robolectric.buildActivity(TelsaRaSelectActivity.class, pick.intent).setup().get();
        shadowOf((ListView) select.findViewById(R.id.paired_devices)).performItemClick(0);
        // Results do not pass between the two activities by themselves here, so the device list's
        // result code and intent are handed to MainActivity's onActivityResult.
        shadowOf(main.get()).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return main.get();
    }

    private static ListView log(Activity activity) {
        return (ListView) activity.findViewById(R.id.in);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_right_text)).getText().toString();
    }

    private static void waitForLog(Activity activity, int count) throws InterruptedException {
        // Up to 100 rounds 50 ms apart, about five seconds; idle() runs what other threads posted
        // to the main looper, which would otherwise wait there and leave the log unchanged.
        for (int i = 0; i < 100 && log(activity).getAdapter().getCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the log stops short of count or has grown past it.
        assertEquals(count, log(activity).getAdapter().getCount());
    }

    @Test
    public void showsTheConnectionAndTheTagsReadUntilCleared() throws Exception {
        MainActivity activity = openAndPickReader();
        assertEquals("TelsaRa Demo", ((TextView) activity.findViewById(R.id.title_left_text)).getText().toString());
        waitForLog(activity, 2);
        // The first line comes when connecting starts, the second when it succeeds; the title then
        // reads the name and ":connected".
        assertEquals("Connected to " + NAME + "(1) ...", log(activity).getItemAtPosition(0));
        assertEquals("Connected to " + NAME + " OK!", log(activity).getItemAtPosition(1));
        assertEquals(NAME + ":connected", title(activity));

        // One line per tag type: FDXB and HDX content is shown as the 15-digit ID, the others as
        // sent, including the EM41 type that parseID does not know.
        reader.send(":FDXB=15CD5B07803E0080");
        reader.send(":HDX=E803000000000080");
        reader.send(":FDXM=250000000000123");
        reader.send(":ID64=0123456789ABCDEF");
        reader.send(":EM41=0102030405");
        waitForLog(activity, 7);
        assertEquals("FDXB:250000123456789", log(activity).getItemAtPosition(2));
        assertEquals("HDX:000000000001000", log(activity).getItemAtPosition(3));
        assertEquals("FDXM:250000000000123", log(activity).getItemAtPosition(4));
        assertEquals("ID64:0123456789ABCDEF", log(activity).getItemAtPosition(5));
        assertEquals("EM41:0102030405", log(activity).getItemAtPosition(6));

        activity.findViewById(R.id.button_clear).performClick();
        // Clear empties the log at once, without running the looper.
        assertEquals(0, log(activity).getAdapter().getCount());
        activity.findViewById(R.id.button_device).performClick();
        // The device button opens the device list again, for a result.
        assertEquals(TelsaRaSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void showsALostLinkOnceTheReaderIsUnpaired() throws Exception {
        MainActivity activity = openAndPickReader();
        waitForLog(activity, 2);
        // Unpairing before the link drops is part of the case: exactly one more line, the
        // disconnect, is expected.
        BTMonitor.removeBond(reader.getDevice());
        reader.dropLink();
        waitForLog(activity, 3);
        assertEquals(NAME + " disconnected!", log(activity).getItemAtPosition(2));
        assertEquals(NAME + ":disconnected!", title(activity));
    }

    @Test
    public void showsConnectingThenFailedWhenTheAppGivesUp() throws Exception {
        // Connects now block, so only the first log line appears and the title stays at
        // connecting.
        reader.goOutOfRange();
        MainActivity activity = openAndPickReader();
        waitForLog(activity, 1);
        assertEquals("Connected to " + NAME + "(1) ...", log(activity).getItemAtPosition(0));
        assertEquals(NAME + ":connecting...", title(activity));

        // Destroying the app gives the blocked connect up; the failure line and title still reach
        // the views afterwards, and main is nulled so closeApp does not destroy it again.
        main.pause().stop().destroy();
        main = null;
        waitForLog(activity, 2);
        assertEquals("Connected to " + NAME + " failed!", log(activity).getItemAtPosition(1));
        assertEquals(NAME + ":connection failed", title(activity));
    }

    @Test
    public void asksToSwitchBluetoothOn() {
        // With Bluetooth off the app asks to switch it on instead of opening the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult ask = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // RESULT_OK for the enable request leads on to the device list; RESULT_CANCELED on the
        // same request makes the app show a toast and finish.
        shadowOf(main.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(TelsaRaSelectActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(main.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.get().getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void endsWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // create() alone must end the app when there is no adapter; main is nulled because this
        // activity was never started or resumed.
        main = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().isFinishing());
        main = null;
    }
}
