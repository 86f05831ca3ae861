package com.vellenia.stubs.devices;

/**
 * Stand-in for the "E-200B" sprayer (service FFF0, notify FFF1, write FFF2); see
 * {@link StandInDevice}. It keeps power, spray level 1-3, work-time code (0 never, 1-3 = 30/60/90
 * min), battery (hundredths of a volt), the countdown, work/stop seconds per level and three timer
 * slots. Replies: BBF5 status then BBF1 live frame after F1-F3 and F5, BBF6 per slot after F6, BBF9
 * per level after F9 (one level after F8), BBFC after a slot write (F4) or delete (F7).
 */
public class E200BDevice extends StandInDevice {
    private int power;
    private int level = 1;
    private int workTimeCode;
    private int battery = 410;
    private int countdown;
    private final int[][] durations = {{10, 30}, {20, 30}, {30, 30}};
    private final int[][] timers = new int[3][];

    private E200BDevice(String mac) {
        super(mac, "E-200B", "0000FFF0-0000-1000-8000-00805f9b34fb", "0000FFF1-0000-1000-8000-00805f9b34fb",
                "0000FFF2-0000-1000-8000-00805f9b34fb");
    }

    public static E200BDevice inRange(String mac) {
        return new E200BDevice(mac);
    }

    @Override
    protected void command(int op, int[] c) {
        switch (op) {
            case 0xF0:
                setClock(2000 + c[0], c[1], c[2], c[4], c[5], c[6]);
                return;
            case 0xF1:
                power = c[0];
                countdown = power * workTimeCode * 1800;
                break;
            case 0xF2:
                level = c[0];
                break;
            case 0xF3:
                workTimeCode = c[0];
                countdown = power * workTimeCode * 1800;
                break;
            case 0xF5:
                break;
            case 0xF4:
            case 0xF7:
                storeTimer(timers, op, c, op == 0xF4);
                return;
            case 0xF6:
                reportTimers(timers, 0xF6);
                return;
            case 0xF8:
                if (c[0] >= 1 && c[0] <= 3) {
                    durations[c[0] - 1] = new int[]{c[1], c[2]};
                    send(0xBB, 0xF9, c[0], c[1], c[2]);
                }
                return;
            case 0xF9:
                for (int l = 1; l <= 3; l++) {
                    send(0xBB, 0xF9, l, durations[l - 1][0], durations[l - 1][1]);
                }
                return;
            default:
                return;
        }
        status();
    }

    @Override
    public void tick(int seconds) {
        if (power == 1 && workTimeCode != 0) {
            countdown = Math.max(0, countdown - seconds);
            power = countdown == 0 ? 0 : 1;
        }
        status();
    }

    private void status() {
        send(0xBB, 0xF5, power, level, workTimeCode);
        send(0xBB, 0xF1, battery >> 8, battery & 0xff, 0, countdown >>> 24, countdown >> 16 & 0xff, countdown >> 8 & 0xff,
                countdown & 0xff, power);
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getPower() {
        return power;
    }

    public int getLevel() {
        return level;
    }

    public int getWorkTimeCode() {
        return workTimeCode;
    }

    public int getBattery() {
        return battery;
    }

    public int getCountdown() {
        return countdown;
    }

    /** Work and stop seconds of level 1-3. */
    public int[] getDurations(int level) {
        return durations[level - 1].clone();
    }

    /** Slot 1-3 as {open, hour, minute, repeat, level, time code}, or null when empty. */
    public int[] getTimer(int id) {
        return timers[id - 1] == null ? null : timers[id - 1].clone();
    }
}
