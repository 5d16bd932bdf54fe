/*
 * Opens TelsaRaSelectActivity on its own under Robolectric with Bluetooth on and checks both
 * lists: which bonded devices appear, that a scan answered by LfReader fills the second list, that
 * empty lists show their placeholder texts, and that a tap hands back the address or, on a
 * placeholder, does nothing.
 */
package com.telsara.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.telsara.stubs.LfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelsaRaSelectActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void bluetoothOn() {
        // The activity lists bonded devices and scans through the default adapter, whose shadow
        // starts out disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * A successful pick has three parts: the activity finishing, RESULT_OK and the address in
     * EXTRA_DEVICE_ADDRESS.
     */
    private static void assertHandsBack(Activity activity, String address) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(address, shadowOf(activity).getResultIntent().getStringExtra(TelsaRaSelectActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void listsOnlyPairedReadersAndHandsBackTheTappedOne() {
        new LfReader("LF20261215", ADDRESS).pair();
        // A bonded device not named like a reader must be left out, so the paired list holds one
        // item, name and address on two lines.
        new LfReader("Phone12345", "00:11:22:33:44:57").pair();
        Activity activity = Robolectric.buildActivity(TelsaRaSelectActivity.class).setup().get();
        ListView paired = list(activity, R.id.paired_devices);
        assertEquals(1, paired.getCount());
        assertEquals("LF20261215\n" + ADDRESS, paired.getItemAtPosition(0));
        shadowOf(paired).performItemClick(0);
        assertHandsBack(activity, ADDRESS);
    }

    @Test
    public void scanListsAFoundReader() {
        LfReader reader = new LfReader("LF20261215", ADDRESS);
        Activity activity = Robolectric.buildActivity(TelsaRaSelectActivity.class).setup().get();
        // The click starts discovery on the shadow adapter; answerScan answers only while it is
        // running.
        activity.findViewById(R.id.button_scan).performClick();
        assertEquals(activity.getString(R.string.scanning), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_new_devices).getVisibility());

        // answerScan sends ACTION_FOUND and ACTION_DISCOVERY_FINISHED; idle() runs the queued
        // deliveries, which add the reader and set the title back.
        reader.answerScan(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.select_device), activity.getTitle().toString());
        ListView found = list(activity, R.id.new_devices);
        // The reader is not bonded in this test, so it shows up among found devices and not among
        // paired ones.
        assertEquals(1, found.getCount());
        shadowOf(found).performItemClick(0);
        assertHandsBack(activity, ADDRESS);
    }

    @Test
    public void saysNoneWhenNothingIsPairedOrFound() {
        Activity activity = Robolectric.buildActivity(TelsaRaSelectActivity.class).setup().get();
        ListView paired = list(activity, R.id.paired_devices);
        assertEquals(activity.getString(R.string.none_paired), paired.getItemAtPosition(0));
        activity.findViewById(R.id.button_scan).performClick();
        // Ending the scan by broadcast with nothing found puts the none_found text in the second
        // list.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.none_found), list(activity, R.id.new_devices).getItemAtPosition(0));

        // The none_paired text fails the address check, so the tap is ignored and the CANCELED
        // result set in onCreate stays.
        shadowOf(paired).performItemClick(0);
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
