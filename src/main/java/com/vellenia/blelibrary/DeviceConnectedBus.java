/*
 * Keeps connected BaseDevice objects keyed by their GATT's MAC, in the order they were added.
 * removeAllDevice empties the map first, then closes each link through BleManager, which reports
 * the disconnects to the helpers.
 */
package com.vellenia.blelibrary;

import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The connected devices by MAC. One per application. */
public class DeviceConnectedBus {
    private static DeviceConnectedBus instance;

    private final Context context;
    private final Map<String, BaseDevice> devices = new LinkedHashMap<>();

    private DeviceConnectedBus(Context context) {
        this.context = context;
    }

    public static synchronized DeviceConnectedBus getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Same rule as BleManager: a different application context starts an empty registry.
        if (instance == null || instance.context != app) {
            instance = new DeviceConnectedBus(app);
        }
        return instance;
    }

    public void addDevice(BaseDevice device) {
        // Adding a device with a MAC already present replaces the old entry but keeps its place in
        // the order.
        devices.put(device.getBluetoothGatt().getDevice().getAddress(), device);
    }

    /** The device of that MAC, or null. */
    public BaseDevice getDevice(String mac) {
        return devices.get(mac);
    }

    public int getSize() {
        return devices.size();
    }

    /** Forgets every device and disconnects it. */
    public void removeAllDevice() {
        ArrayList<String> macs = new ArrayList<>(devices.keySet());
        // Cleared before closing, so callbacks fired by close no longer find these devices here.
        devices.clear();
        for (String mac : macs) {
            BleManager.getInstance(context).close(mac);
        }
    }
}
