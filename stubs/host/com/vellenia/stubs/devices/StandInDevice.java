package com.vellenia.stubs.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for a Bluetooth LE peripheral of the app, on Robolectric's Bluetooth shadows. A device is
 * not rebuilt: this is a plain stand-in that lets the code run.
 * <p>
 * Use: {@code UvD300Device dev = UvD300Device.inRange("AA:BB:CC:00:00:01");} (or {@code E200BDevice},
 * {@code AromaDevice}) inside a Robolectric test. It switches the phone's Bluetooth on; from then on
 * every scan of the app, also one already running, finds it under its name. A connect of the app
 * gets its service with a notify characteristic (with descriptor 0x2902) and a write characteristic.
 * Each command frame written ({@code AA op c0..c7 FF crc}) is handled by the subclass from the state it keeps, and its replies reach the app as notifications
 * once the app has switched notifications on. {@link #tick(int)} lets seconds of device time pass,
 * {@link #dropLink()} ends the link from the device's side; {@link #isConnected()},
 * {@link #isNotifying()}, {@link #getClock()} and the subclasses' getters show its state.
 */
public abstract class StandInDevice {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mac;
    private final UUID service;
    private final UUID notify;
    private final UUID write;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCallback app;
    private boolean notifying;
    private String clock;

    protected StandInDevice(String mac, String name, String service, String notify, String write) {
        this.mac = mac;
        this.service = UUID.fromString(service);
        this.notify = UUID.fromString(notify);
        this.write = UUID.fromString(write);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::connect);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertising = new byte[nameBytes.length + 2];
        advertising[0] = (byte) (nameBytes.length + 1);
        advertising[1] = 0x09;
        System.arraycopy(nameBytes, 0, advertising, 2, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertising), -50, 0);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Handles one command: op code and the 8 content bytes (0-255). */
    protected abstract void command(int op, int[] content);

    /** Lets seconds of device time pass. */
    public abstract void tick(int seconds);

    public boolean isConnected() {
        return gatt != null && Shadow.<ShadowBluetoothGatt>extract(gatt).isConnected();
    }

    public boolean isNotifying() {
        return notifying && isConnected();
    }

    /** The time last synchronised by the app, "yyyy-MM-dd HH:mm:ss", or null. */
    public String getClock() {
        return clock;
    }

    protected void setClock(int year, int month, int day, int hour, int minute, int second) {
        clock = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    public void dropLink() {
        if (isConnected()) {
            Shadow.<ShadowBluetoothGatt>extract(gatt).notifyDisconnection(mac);
        }
    }

    /** Keeps timer slot c[0] (1-3) from c[1..6], or clears it, and acknowledges with BB FC op id. */
    protected void storeTimer(int[][] timers, int op, int[] c, boolean keep) {
        if (c[0] >= 1 && c[0] <= 3) {
            timers[c[0] - 1] = keep ? Arrays.copyOfRange(c, 1, 7) : null;
            send(0xBB, 0xFC, op, c[0]);
        }
    }

    /** Reports the three timer slots, an empty one as zeros, each in a frame BB tag id values. */
    protected void reportTimers(int[][] timers, int tag) {
        for (int id = 1; id <= 3; id++) {
            int[] t = timers[id - 1] == null ? new int[6] : timers[id - 1];
            send(0xBB, tag, id, t[0], t[1], t[2], t[3], t[4], t[5]);
        }
    }

    /** Notifies the bytes, zero-padded to at least 12; tests also play frames the device would not send. */
    public void send(int... bytes) {
        if (!isNotifying()) {
            return;
        }
        byte[] value = new byte[Math.max(12, bytes.length)];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        notifyCharacteristic.setValue(value);
        app.onCharacteristicChanged(gatt, notifyCharacteristic, value);
    }

    private void connect(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        app = shadowGatt.getGattCallback();
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifyCharacteristic);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(gattService);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                notifying &= newState == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                byte[] frame = characteristic.getValue();
                if (characteristic.getUuid().equals(write) && frame.length >= 10) {
                    int[] content = new int[8];
                    for (int i = 0; i < 8; i++) {
                        content[i] = frame[i + 2] & 0xff;
                    }
                    command(frame[1] & 0xff, content);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(mac));
    }
}
