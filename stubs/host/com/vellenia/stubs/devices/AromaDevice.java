package com.vellenia.stubs.devices;

/**
 * Stand-in for the "Aroma(BLE)" diffuser (service AE30, notify AE02, write AE01); see
 * {@link StandInDevice}. It keeps the fog (on, level 1-3, mode 1 continuous / 2 intermittent, timer
 * hours, countdown running or paused, seconds left), the light (on, red/green/blue, mode 0 static,
 * 1-4 effects, 5 music rhythm, brightness, preset colour 1-8 or 0 custom), three alarm slots and the
 * ring being previewed. Replies: BBF5 fog status after E3 and F1-F5, BBF9 light status after F6, F7
 * and F9-FC, BBFF of the slot after FD or FE, BBFF per slot after FF. BBF5's last byte is 1 while an alarm
 * is switched on. {@link #pausePhoneAudio()} sends E0.
 */
public class AromaDevice extends StandInDevice {
    private static final int[] PRESETS = {0xFF0000, 0x800080, 0x0000FF, 0x007FFF, 0x00FF00, 0xFFFF00, 0xFFA500, 0xFFFFFF};

    private int fogOn;
    private int fogLevel = 1;
    private int fogMode = 1;
    private int timerHours;
    private int timerRunning;
    private int remaining;
    private int lightOn;
    private int color = 0xFFFFFF;
    private int lightMode;
    private int brightness = 255;
    private int colorIndex = 8;
    private int ringPreview;
    private final int[][] alarms = new int[3][];

    private AromaDevice(String mac) {
        super(mac, "Aroma(BLE)", "0000ae30-0000-1000-8000-00805f9b34fb", "0000ae02-0000-1000-8000-00805f9b34fb",
                "0000ae01-0000-1000-8000-00805f9b34fb");
    }

    public static AromaDevice inRange(String mac) {
        return new AromaDevice(mac);
    }

    @Override
    protected void command(int op, int[] c) {
        switch (op) {
            case 0xE1:
                setClock(c[0] << 8 | c[1], c[2], c[3], c[4], c[5], c[6]);
                return;
            case 0xE2:
            case 0xE4:
                ringPreview = op == 0xE2 ? c[0] : 0;
                return;
            case 0xE3:
                timerRunning = c[0];
                remaining = timerRunning == 1 && remaining == 0 ? timerHours * 3600 : remaining;
                break;
            case 0xF1:
                fogOn = c[0];
                break;
            case 0xF2:
                timerHours = c[0];
                remaining = timerHours * 3600;
                break;
            case 0xF3:
                fogMode = c[0];
                break;
            case 0xF4:
                fogLevel = c[0];
                break;
            case 0xF5:
                break;
            case 0xF6:
                lightOn = c[0];
                light();
                return;
            case 0xF7:
                color = c[0] << 16 | c[1] << 8 | c[2];
                colorIndex = 0;
                lightMode = 0;
                light();
                return;
            case 0xF9:
                light();
                return;
            case 0xFA:
                lightMode = c[0];
                light();
                return;
            case 0xFB:
                brightness = c[0];
                light();
                return;
            case 0xFC:
                colorIndex = c[0];
                color = c[0] >= 1 && c[0] <= 8 ? PRESETS[c[0] - 1] : color;
                lightMode = 0;
                light();
                return;
            case 0xFD:
            case 0xFE:
                if (c[0] >= 1 && c[0] <= 3) {
                    alarms[c[0] - 1] = op == 0xFD ? new int[]{c[1], c[2], c[3], c[4], c[5], c[6], c[7]} : null;
                    alarm(c[0]);
                }
                return;
            case 0xFF:
                for (int id = 1; id <= 3; id++) {
                    alarm(id);
                }
                return;
            default:
                return;
        }
        fog();
    }

    @Override
    public void tick(int seconds) {
        if (fogOn == 1 && timerRunning == 1) {
            remaining = Math.max(0, remaining - seconds);
            if (remaining == 0) {
                fogOn = 0;
                timerRunning = 0;
                timerHours = 0;
            }
        }
        fog();
    }

    private void fog() {
        send(0xBB, 0xF5, fogOn, remaining >> 8 & 0xff, remaining & 0xff, fogMode, fogLevel, timerHours, timerRunning,
                isAlarmOn() ? 1 : 0);
    }

    private void light() {
        send(0xBB, 0xF9, lightOn, color >> 16, color >> 8 & 0xff, color & 0xff, lightMode, brightness, colorIndex);
    }

    private void alarm(int id) {
        int[] a = alarms[id - 1] == null ? new int[7] : alarms[id - 1];
        send(0xBB, 0xFF, id, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
    }

    private boolean isAlarmOn() {
        for (int[] a : alarms) {
            if (a != null && a[0] == 1) {
                return true;
            }
        }
        return false;
    }

    /** The device's own pause key: asks the phone to pause its music and white noise (E0). */
    public void pausePhoneAudio() {
        send(0xE0);
    }

    public int getFogOn() {
        return fogOn;
    }

    public int getFogLevel() {
        return fogLevel;
    }

    public int getFogMode() {
        return fogMode;
    }

    public int getTimerHours() {
        return timerHours;
    }

    public int getTimerRunning() {
        return timerRunning;
    }

    public int getRemainingSeconds() {
        return remaining;
    }

    public int getLightOn() {
        return lightOn;
    }

    /** Colour as 0xRRGGBB. */
    public int getColor() {
        return color;
    }

    public int getLightMode() {
        return lightMode;
    }

    public boolean isRhythm() {
        return lightMode == 5;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /** Ring 1-3 being previewed, or 0. */
    public int getRingPreview() {
        return ringPreview;
    }

    /** Slot 1-3 as {open, hour, minute, repeat, ring, advance, light}, or null when empty. */
    public int[] getAlarm(int id) {
        return alarms[id - 1] == null ? null : alarms[id - 1].clone();
    }
}
