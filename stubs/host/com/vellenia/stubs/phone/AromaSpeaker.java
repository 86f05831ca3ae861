package com.vellenia.stubs.phone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the classic Bluetooth speaker "Aroma" (the audio side of the Aroma diffuser) and for the
 * part of the phone's Bluetooth service that Robolectric lacks: BluetoothAdapter.getConnectionState()
 * reports connected while the adapter is on and a bonded device is connected. Use it as a shadow,
 * {@code @Config(shadows = AromaSpeaker.class)}; {@link #pairAndConnect()} pairs and connects the speaker.
 */
@Implements(BluetoothAdapter.class)
public class AromaSpeaker extends ShadowBluetoothAdapter {

    @Implementation
    protected int getConnectionState() {
        if (getState() == BluetoothAdapter.STATE_ON) {
            for (BluetoothDevice device : getBondedDevices()) {
                if (device.isConnected()) {
                    return BluetoothAdapter.STATE_CONNECTED;
                }
            }
        }
        return BluetoothAdapter.STATE_DISCONNECTED;
    }

    public static BluetoothDevice pairAndConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("0A:00:00:00:0A:0A");
        shadowOf(speaker).setName("Aroma");
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(speaker).setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        return speaker;
    }
}
