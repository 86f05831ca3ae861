/*
 * Runs one LE scan at a time, filtered by name and reporting each address once per scan. It keeps
 * one GATT link per MAC in gatts. onConnectionStateChange marks a link connected and starts
 * service discovery. A failure or disconnect removes and closes the link, then reports it as a
 * disconnect, a 133 restart error or a plain error. Every event is posted to the main thread
 * through each(), which delivers it to the registered helpers in order.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for Bluetooth LE devices by advertised name, connects to them by MAC and keeps their GATT
 * links. One per application. Every registered {@link BleCallbackHelper} gets every event, on the
 * main thread.
 */
public class BleManager {
    /**
     * The status code that a failed, never-connected link is reported for as onRestartError
     * instead of onError.
     */
    private static final int GATT_ERROR = 133;
    private static BleManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a helper unregister itself while each() is iterating, as BaseDevice does
     * in disConnectedCallBack.
     */
    private final CopyOnWriteArrayList<BleCallbackHelper> helpers = new CopyOnWriteArrayList<>();
    /**
     * Written by callers and read in GATT callbacks, which Android runs on binder threads, so it
     * is a concurrent map.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * Links that reached STATE_CONNECTED. Both close() and the teardown callback report a
     * disconnect only if they remove the link here, so only one of them reports it.
     */
    private final Set<BluetoothGatt> connected = Collections.synchronizedSet(new HashSet<>());
    /**
     * Addresses already reported in the current scan; cleared by each scanDevice.
     */
    private final Set<String> found = new HashSet<>();
    private String[] names;
    private BluetoothLeScanner scanner;

    private interface Event {
        void send(BleCallbackHelper helper);
    }

    private BleManager(Context context) {
        this.context = context;
    }

    public static synchronized BleManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a fresh instance with empty maps and no helpers.
        if (instance == null || instance.context != app) {
            instance = new BleManager(app);
        }
        return instance;
    }

    public void registerCallback(BleCallbackHelper helper) {
        helpers.addIfAbsent(helper);
    }

    public void unRegisterCallback(BleCallbackHelper helper) {
        helpers.remove(helper);
    }

    /** Scans for devices advertising one of the names (any case); a null name matches every device. */
    public void scanDevice(String[] names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // scanCallback is shared, so the old scan is stopped before the new one starts. No
        // stopScanCallBack is sent for it.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        this.names = names;
        found.clear();
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (scanner == null) {
            return;
        }
        scanner.stopScan(scanCallback);
        scanner = null;
        // Only a running scan is reported; with no scanner, nothing is sent.
        each(helper -> helper.stopScanCallBack(true));
    }

    public void connectDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // An earlier link to this MAC is closed first. Its late callbacks are then dropped by the
        // identity check in onConnectionStateChange.
        BluetoothGatt old = gatts.remove(mac);
        if (old != null) {
            old.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // From API 23 the LE transport is asked for explicitly. autoConnect false makes a direct
        // connect attempt.
        BluetoothGatt gatt = Build.VERSION.SDK_INT >= 23
                ? device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            gatts.put(mac, gatt);
        }
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return mac == null ? null : gatts.get(mac);
    }

    /** Disconnects and closes the device's link; a connected device is reported as disconnected. */
    public void close(String mac) {
        // The link is removed from gatts before disconnecting. Its later state callback then fails
        // the identity check, so this method alone reports it.
        BluetoothGatt gatt = mac == null ? null : gatts.remove(mac);
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        gatt.close();
        // A link that never connected is closed without any callback.
        if (connected.remove(gatt)) {
            each(helper -> helper.disConnectedCallBack(gatt));
        }
    }

    public void closeAll() {
        // A snapshot of the MACs, because close removes entries while the loop runs.
        for (String mac : new ArrayList<>(gatts.keySet())) {
            close(mac);
        }
    }

    private void each(Event event) {
        // One posted Runnable delivers the event to all helpers, in registration order, on the
        // main thread.
        mainHandler.post(() -> {
            for (BleCallbackHelper helper : helpers) {
                event.send(helper);
            }
        });
    }

    private boolean wanted(String name) {
        // No filter, or an empty one, accepts every device. A null entry in names also accepts
        // every device, including unnamed ones. Example: {"E-200B"} accepts "e-200b".
        if (names == null || names.length == 0) {
            return true;
        }
        for (String n : names) {
            if (n == null || n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            // The name from the advertisement is preferred, with the name the device object
            // already holds as the fallback.
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
            // The name check runs first, so rejected devices are not recorded. A repeated address
            // fails found.add and is dropped.
            if (!wanted(name) || !found.add(device.getAddress())) {
                return;
            }
            byte[] bytes = record == null ? null : record.getBytes();
            // Both overloads fire for each hit, one right after the other.
            each(helper -> {
                helper.scanDeviceCallBack(device);
                helper.scanDeviceCallBack(device, result.getRssi(), bytes);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Clearing scanner makes a later stopScan a no-op. A failure is reported like a manual
            // stop.
            scanner = null;
            each(helper -> helper.stopScanCallBack(true));
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            // Drops callbacks from links that were replaced or closed.
            if (gatts.get(mac) != gatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected.add(gatt);
                // If discovery cannot start, it is reported at once; otherwise
                // onServicesDiscovered reports the result.
                if (!gatt.discoverServices()) {
                    each(helper -> helper.noDiscoverServer(gatt));
                }
                return;
            }
            // A successful status with a connecting or disconnecting state is ignored; only
            // STATE_DISCONNECTED or a failed status tears the link down.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            gatts.remove(mac);
            gatt.close();
            if (connected.remove(gatt)) {
                each(helper -> helper.disConnectedCallBack(gatt));
            } else if (status == GATT_ERROR) {
                each(helper -> helper.onRestartError(gatt));
            } else {
                each(helper -> helper.onError(gatt));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                each(helper -> helper.connectedSuccessCallBack(gatt));
            } else {
                each(helper -> helper.noDiscoverServer(gatt));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            each(helper -> helper.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Android versions before 13 call only this two-argument form, so it is forwarded to
            // the three-argument one.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            String uuid = characteristic.getUuid().toString();
            // Copied because delivery runs later on the main thread, and the array may be
            // overwritten by the next notification before then.
            byte[] bytes = value.clone();
            each(helper -> helper.notifyValueCallBack(uuid, gatt, bytes));
        }
    };
}
