package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receiver of the Bluetooth events of {@link com.vellenia.blelibrary.BleManager}, all on the main
 * thread. Every method does nothing here: override the ones you need.
 */
public class BleCallbackHelper {

    /** The scan has ended (stopped, or it failed). */
    public void stopScanCallBack(boolean isStop) {
    }

    /** A device with one of the scanned names was found (once per device and scan). */
    public void scanDeviceCallBack(BluetoothDevice device) {
    }

    /** The same hit as {@link #scanDeviceCallBack(BluetoothDevice)}, with signal and advertising bytes. */
    public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    /** Connected, and the device's services have been discovered. */
    public void connectedSuccessCallBack(BluetoothGatt gatt) {
    }

    /** A notification: the characteristic's UUID, its GATT and the bytes. */
    public void notifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] value) {
    }

    /** A connected device was disconnected or closed. */
    public void disConnectedCallBack(BluetoothGatt gatt) {
    }

    /** A connect failed. */
    public void onError(BluetoothGatt gatt) {
    }

    /** A connect failed with GATT error 133, which wants the connect to be started again. */
    public void onRestartError(BluetoothGatt gatt) {
    }

    /** Connected, but the service discovery failed. */
    public void noDiscoverServer(BluetoothGatt gatt) {
    }

    /** A descriptor write (e.g. switching notifications on) is done. */
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }
}
