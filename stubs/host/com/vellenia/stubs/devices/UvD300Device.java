package com.vellenia.stubs.devices;

/**
 * Stand-in for the "uv-d300" UV steriliser (service FFF0, notify FFF1, write FFF2); see
 * {@link StandInDevice}. It keeps power, mode, heat level, sterilisation minutes, the work countdown,
 * the total sterilisation minutes and three timer slots. Replies: BBF6 full status (16 bytes) and
 * BBF1 live frame after F1-F4 and F6, BBF8 per slot after F8, BBFC after a slot write (F5) or delete
 * (F7). The custom start time of BBF6 is that of the first timer switched on.
 */
public class UvD300Device extends StandInDevice {
    private int power;
    private int mode = 1;
    private int heatLevel = 1;
    private int sterilisationTime = 10;
    private int workSeconds;
    private int totalSeconds;
    private final int[][] timers = new int[3][];

    private UvD300Device(String mac) {
        super(mac, "uv-d300", "0000FFF0-0000-1000-8000-00805f9b34fb", "0000FFF1-0000-1000-8000-00805f9b34fb",
                "0000FFF2-0000-1000-8000-00805f9b34fb");
    }

    public static UvD300Device inRange(String mac) {
        return new UvD300Device(mac);
    }

    @Override
    protected void command(int op, int[] c) {
        switch (op) {
            case 0xF0:
                setClock(2000 + c[0], c[1], c[2], c[4], c[5], c[6]);
                return;
            case 0xF1:
                power = c[0];
                workSeconds = power == 1 ? sterilisationTime * 60 : 0;
                break;
            case 0xF2:
                mode = c[0];
                heatLevel = mode == 2 ? 2 : heatLevel;
                break;
            case 0xF3:
                heatLevel = c[0];
                break;
            case 0xF4:
                sterilisationTime = c[0];
                workSeconds = power == 1 ? sterilisationTime * 60 : 0;
                break;
            case 0xF6:
                break;
            case 0xF5:
            case 0xF7:
                storeTimer(timers, op, c, op == 0xF5);
                return;
            case 0xF8:
                reportTimers(timers, 0xF8);
                return;
            default:
                return;
        }
        status();
    }

    @Override
    public void tick(int seconds) {
        int worked = power == 1 ? Math.min(seconds, workSeconds) : 0;
        workSeconds -= worked;
        totalSeconds += worked;
        if (power == 1 && workSeconds == 0) {
            power = 0;
        }
        status();
    }

    private void status() {
        int[] start = getCustomStart();
        int total = getTotalMinutes();
        send(0xBB, 0xF6, power, mode, heatLevel, sterilisationTime, total >>> 24, total >> 16 & 0xff, total >> 8 & 0xff,
                total & 0xff, start[0], start[1], start[2], 0, 0, 0);
        send(0xBB, 0xF1, mode, power, workSeconds >>> 24, workSeconds >> 16 & 0xff, workSeconds >> 8 & 0xff, workSeconds & 0xff);
    }

    /** Hour, minute and repeat mask of the first timer switched on, or zeros. */
    public int[] getCustomStart() {
        for (int[] t : timers) {
            if (t != null && t[0] == 1) {
                return new int[]{t[1], t[2], t[3]};
            }
        }
        return new int[3];
    }

    public int getPower() {
        return power;
    }

    public int getMode() {
        return mode;
    }

    public int getHeatLevel() {
        return heatLevel;
    }

    public int getSterilisationTime() {
        return sterilisationTime;
    }

    public int getWorkSeconds() {
        return workSeconds;
    }

    public int getTotalMinutes() {
        return totalSeconds / 60;
    }

    /** Slot 1-3 as {open, hour, minute, repeat, level, minutes}, or null when empty. */
    public int[] getTimer(int id) {
        return timers[id - 1] == null ? null : timers[id - 1].clone();
    }
}
