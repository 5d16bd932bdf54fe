/*
 * Drives BTMonitor on Robolectric's Bluetooth shadows with the LfReader test device, recording
 * each callback as text in a blocking queue so a test can wait for events in order. A state change
 * is recorded as its number plus the device's name, a received line as type=content. The tests
 * cover pairing and connecting, reading lines, reconnecting after a lost link, a pairing that
 * lags, a socket that cannot be made, a connect that never completes, start and stop, and which
 * bonded devices are kept.
 */
package com.telsara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.telsara.stubs.LfReader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BTMonitorTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Callbacks can come from threads other than the test's, so a thread-safe queue holds them and
     * next() waits for each.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final BTMonitor monitor = new BTMonitor() {
        public void onStateChange(int state, BluetoothDevice device) {
            events.add(state + (device == null ? "" : " " + device.getName()));
        }

        public void onReceive(String strType, String strContent) {
            events.add(strType + "=" + strContent);
        }
    };

    @After
    public void stopMonitor() {
        // Ends whatever the test started, so no monitor keeps running into the next test.
        monitor.stop();
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds with no event, which then fails the assertEquals instead
        // of hanging the test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void pairsAReaderReadsItsLinesAndReconnectsAfterALostLink() throws Exception {
        LfReader reader = new LfReader("LF00000001", ADDRESS);
        monitor.connect(ADDRESS);
        assertEquals("2 LF00000001", next());
        assertEquals("3 LF00000001", next());
        // The monitor is expected to have paired the unpaired reader with the PIN 1234 before
        // state 3 came.
        assertArrayEquals("1234".getBytes(), shadowOf(reader.getDevice()).getPin());
        assertEquals(BluetoothDevice.BOND_BONDED, reader.getDevice().getBondState());

        reader.send(":FDXB=15CD5B07803E0080");
        reader.send(":ID64=0123456789ABCDEF");
        // The leading colon is gone in the callback: type and content arrive split at '='.
        assertEquals("FDXB=15CD5B07803E0080", next());
        assertEquals("ID64=0123456789ABCDEF", next());

        reader.dropLink();
        // After the dropped link the test expects state 4 and then 2 again, with no new connect
        // call from the test.
        assertEquals("4 LF00000001", next());
        assertEquals("2 LF00000001", next());
    }

    @Test
    @Config(shadows = LfReader.PhoneBluetoothDevice.class)
    public void waitsForAPairingThatStillReadsAsNone() throws Exception {
        // This test's device shadow makes no socket while Bluetooth is off, so the adapter is
        // switched on first.
        shadowOf(monitor.getAdapter()).setEnabled(true);
        LfReader reader = new LfReader("LF00000001", ADDRESS);
        monitor.connect(ADDRESS);
        // createBond in this shadow leaves the bond at none, so no event may come within 200 ms;
        // pair() then lets the connect go on.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        reader.pair();
        assertEquals("2 LF00000001", next());
        assertEquals("3 LF00000001", next());
    }

    @Test
    @Config(shadows = LfReader.PhoneBluetoothDevice.class)
    public void reportsASocketThatCannotBeMadeAsFailed() throws Exception {
        // Bluetooth stays off here, so the shadow refuses the socket and state 5 is the only event
        // expected.
        new LfReader("LF00000001", ADDRESS).pair();
        monitor.connect(ADDRESS);
        assertEquals("5 LF00000001", next());
    }

    @Test
    public void reportsAFailedConnectAndStopsTryingWhenDisconnected() throws Exception {
        LfReader reader = new LfReader("LF00000001", ADDRESS);
        reader.pair();
        reader.goOutOfRange();
        // The connect now blocks; disconnect must end it with state 5 and no retry within the next
        // 200 ms.
        monitor.connect(ADDRESS);
        assertEquals("2 LF00000001", next());
        monitor.disconnect(ADDRESS);
        assertEquals("5 LF00000001", next());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void listensUntilStopped() throws Exception {
        assertTrue(monitor.isStop());
        monitor.start();
        // Start and stop report a state with no device, so the event is just the number.
        assertEquals("1", next());
        assertFalse(monitor.isStop());
        monitor.stop();
        assertEquals("0", next());
        assertTrue(monitor.isStop());
    }

    @Test
    public void keepsOnlyPairedLfReaders() throws Exception {
        LfReader reader = new LfReader("LF00000001", ADDRESS);
        reader.pair();
        // Only the first reader may count: the others have a name too short, a name without LF in
        // front, or no bond.
        new LfReader("LF0001", "00:11:22:33:44:56").pair();
        new LfReader("Phone12345", "00:11:22:33:44:57").pair();
        new LfReader("LF00000002", "00:11:22:33:44:58");
        assertEquals(1, monitor.getBondedDevices().size());
        assertTrue(monitor.getBondedDevices().contains(reader.getDevice()));

        // removeBond is static and must report true and leave the device at BOND_NONE.
        assertTrue(BTMonitor.removeBond(reader.getDevice()));
        assertEquals(BluetoothDevice.BOND_NONE, reader.getDevice().getBondState());
    }
}
