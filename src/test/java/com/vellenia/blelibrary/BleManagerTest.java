/*
 * Drives BleManager under Robolectric against simulated devices and records each callback as a
 * short string in events, so each test can compare the recorded order with what it expects. The
 * tests cover scanning by name, connecting, notifications and writes for the UV-D300, the
 * connected-device bus, and how failed connects are reported. Results reach the callbacks through
 * the main looper, so each step is followed by idle() before events are checked.
 */
package com.vellenia.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.jiashiqi.ble.SjtyJiaShiQiBleDevice;
import com.vellenia.stubs.devices.AromaDevice;
import com.vellenia.stubs.devices.E200BDevice;
import com.vellenia.stubs.devices.UvD300Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String UV = "AA:BB:CC:00:00:01";
    private static final String E200B = "AA:BB:CC:00:00:02";
    private static final String AROMA = "AA:BB:CC:00:00:03";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BleManager ble = BleManager.getInstance(app);
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one line and the list is compared whole, so an extra or repeated
     * callback fails the test.
     */
    private final BleCallbackHelper log = new BleCallbackHelper() {
        @Override
        public void stopScanCallBack(boolean isStop) {
            events.add("stopped");
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {
            events.add("found " + device.getName());
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            events.add("connected " + gatt.getDevice().getAddress());
        }

        @Override
        public void notifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] value) {
            events.add(StringHexUtils.Bytes2HexString(value));
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            events.add("disconnected " + gatt.getDevice().getAddress());
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            events.add("error");
        }

        @Override
        public void onRestartError(BluetoothGatt gatt) {
            events.add("restart error");
        }

        @Override
        public void noDiscoverServer(BluetoothGatt gatt) {
            events.add("no services");
        }
    };

    @Test
    public void uvD300IsFoundConnectedSwitchedOnAndReportsItsStatus() {
        UvD300Device uv = UvD300Device.inRange(UV);
        ble.registerCallback(log);
        // Registered twice on purpose: the expected list has each event once, so a duplicate
        // registration must not double the callbacks.
        ble.registerCallback(log);
        ble.scanDevice(new String[]{"uv-d300"});
        ble.connectDevice(UV);
        idle();
        assertEquals(Arrays.asList("found uv-d300", "connected " + UV), events);

        SjtyUvD300BleDevice device = new SjtyUvD300BleDevice(app, ble.getBluetoothGatt(UV));
        String[] ready = new String[1];
        device.setNotification(true);
        // Receives the characteristic UUID once notifications are enabled.
        device.setNotificationFilsh(uuid -> ready[0] = uuid);
        idle();
        assertEquals("0000fff1-0000-1000-8000-00805f9b34fb", ready[0]);

        events.clear();
        device.setSwitch(1, null);
        idle();
        assertEquals(1, uv.getPower());
        // Switching on is expected to produce these two notifications, in this order.
        assertEquals(Arrays.asList("BBF60101010A00000000000000000000", "BBF101010000025800000000"), events);

        String[] reply = new String[1];
        device.syncStatus(data -> reply[0] = (String) data);
        idle();
        // The status sync is expected to return the same status frame that the switch produced.
        assertEquals("BBF60101010A00000000000000000000", reply[0]);

        events.clear();
        uv.dropLink();
        idle();
        assertEquals(Arrays.asList("disconnected " + UV), events);
        // After the link drops, the manager no longer holds a gatt for that address.
        assertNull(ble.getBluetoothGatt(UV));
    }

    @Test
    public void scanMatchesAdvertisedNamesAndANullNameMatchesAll() {
        UvD300Device.inRange(UV);
        ble.registerCallback(log);
        // The filter is lower case while the device advertises E-200B, so the match ignores case;
        // the UV device already in range is not reported, but the E-200B that appears after the
        // scan started is.
        ble.scanDevice(new String[]{"e-200b"});
        E200BDevice.inRange(E200B);
        idle();
        assertEquals(Arrays.asList("found E-200B"), events);

        events.clear();
        ble.scanDevice(new String[]{null});
        ble.stopScan();
        idle();
        // Sorted because the order in which devices are found is not fixed.
        Collections.sort(events);
        assertEquals(Arrays.asList("found E-200B", "found uv-d300", "stopped"), events);
    }

    @Test
    public void busFindsDevicesByMacAndRemovingAllDisconnectsThem() {
        AromaDevice aroma = AromaDevice.inRange(AROMA);
        ble.registerCallback(log);
        ble.connectDevice(AROMA);
        idle();
        DeviceConnectedBus bus = DeviceConnectedBus.getInstance(app);
        SjtyJiaShiQiBleDevice device = new SjtyJiaShiQiBleDevice(app, ble.getBluetoothGatt(AROMA));
        bus.addDevice(device);
        assertSame(device, bus.getDevice(AROMA));
        assertNull(bus.getDevice(UV));
        // An empty address finds nothing rather than failing.
        assertNull(bus.getDevice(""));
        assertTrue(aroma.isConnected());

        // Removing all devices also disconnects each one, not just empties the bus.
        bus.removeAllDevice();
        idle();
        assertEquals(0, bus.getSize());
        assertFalse(aroma.isConnected());
        assertTrue(events.contains("disconnected " + AROMA));
    }

    @Test
    public void failedConnectsAndDiscoveriesAreReported() {
        ble.registerCallback(log);
        ble.connectDevice(UV);
        // No device is in range, yet the manager already holds a gatt whose device the test can
        // drive by hand.
        BluetoothDevice nobody = ble.getBluetoothGatt(UV).getDevice();
        // Each simulated state change gives one callback: status 133 gives restart error and
        // status 8 gives error.
        shadowOf(nobody).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        ble.connectDevice(UV);
        shadowOf(nobody).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        ble.connectDevice(UV);
        // A link that comes up but finds no services gives no services and no connected event.
        shadowOf(nobody).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals(Arrays.asList("restart error", "error", "no services"), events);
    }

    /**
     * Runs the main looper's queued tasks so posted callbacks have run before the asserts.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
