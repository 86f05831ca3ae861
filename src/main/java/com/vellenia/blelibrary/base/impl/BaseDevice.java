/*
 * Subclasses name the service, notify and write characteristics. The constructor registers an
 * events helper with BleManager. sendCommand queues a Reply and then writes the frame. Each
 * notification for this GATT, in hex, is offered to the pending replies oldest first, and the
 * first match consumes it. The helper unregisters itself when this GATT disconnects, and pending
 * replies are never completed after that.
 */
package com.vellenia.blelibrary.base.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A connected device: writes command frames to its write characteristic, switches notifications of
 * its notify characteristic on or off, and hands a command's reply to the command's callback.
 */
public abstract class BaseDevice {
    /**
     * The descriptor that setNotification writes the enable or disable value to.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGatt bluetoothGatt;
    private final BleManager bleManager;
    /**
     * Pending replies, oldest first. A reply stays until a notification matches it.
     */
    private final List<Reply<?>> replies = new ArrayList<>();
    private NotificationFilsh notificationFilsh;

    public BaseDevice(Context context, BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
        bleManager = BleManager.getInstance(context);
        // events is already set here, because field initializers run before the constructor body.
        bleManager.registerCallback(events);
    }

    public abstract String getServiceUUID();

    public abstract String getNotifyUUID();

    public abstract String getWriteUUID();

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * Writes the hex frame. A non-null callback gets the parsed first notification that the parser
     * matches.
     */
    public <T> void sendCommand(String hexCmd, AnalyticDataInterface.ReturnDataInterface<T> callback, AnalyticDataInterface<T> parser) {
        BluetoothGattCharacteristic characteristic = characteristic(getWriteUUID());
        // With no such service or characteristic, nothing is queued and the callback never runs.
        if (characteristic == null) {
            return;
        }
        // The reply is queued before the write, so it is waiting before any answer can arrive.
        if (callback != null) {
            replies.add(new Reply<>(callback, parser));
        }
        // Example: "A1B2" becomes the two bytes 0xA1, 0xB2.
        characteristic.setValue(StringHexUtils.hexStr2Bytes(hexCmd));
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    public void setNotification(boolean enable) {
        BluetoothGattCharacteristic characteristic = characteristic(getNotifyUUID());
        if (characteristic == null) {
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // Without the descriptor nothing is written, so NotificationFilsh is never told.
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /** Told once the descriptor write of {@link #setNotification(boolean)} is done. */
    public void setNotificationFilsh(NotificationFilsh notificationFilsh) {
        this.notificationFilsh = notificationFilsh;
    }

    private BluetoothGattCharacteristic characteristic(String uuid) {
        // Returns null until services are discovered, or if the UUID is absent.
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    private static class Reply<T> {
        final AnalyticDataInterface.ReturnDataInterface<T> callback;
        final AnalyticDataInterface<T> parser;

        Reply(AnalyticDataInterface.ReturnDataInterface<T> callback, AnalyticDataInterface<T> parser) {
            this.callback = callback;
            this.parser = parser;
        }

        boolean take(String uuid, String hex) {
            // The UUID is matched ignoring case, but the prefix is compared against upper-case
            // hex. Example: top "A501" matches bytes A5 01 07 ("A50107").
            if (!parser.notifiUuId().equalsIgnoreCase(uuid) || !hex.startsWith(parser.getTopString())) {
                return false;
            }
            callback.returnData(parser.analyticData(hex));
            return true;
        }
    }

    private final BleCallbackHelper events = new BleCallbackHelper() {
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The identity check keeps events for other devices' GATTs from reaching this device's
            // listener.
            if (gatt == bluetoothGatt && notificationFilsh != null) {
                notificationFilsh.notificationFilsh(descriptor.getCharacteristic().getUuid().toString());
            }
        }

        @Override
        public void notifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] value) {
            if (gatt != bluetoothGatt) {
                return;
            }
            String hex = StringHexUtils.Bytes2HexString(value);
            // Removing and returning at once keeps the loop from continuing over the changed list.
            // Only one reply is consumed per notification.
            for (Reply<?> reply : replies) {
                if (reply.take(uuid, hex)) {
                    replies.remove(reply);
                    return;
                }
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            if (gatt == bluetoothGatt) {
                // Safe during delivery, because BleManager's helper list is copy-on-write.
                bleManager.unRegisterCallback(this);
            }
        }
    };
}
