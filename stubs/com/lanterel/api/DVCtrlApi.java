/*
 * A stand-in for the camera maker's SDK (the camera's controls), written from the app's callers.
 * The camera's state (mode, resolutions, intervals, settings, recording and capture) lives here in
 * memory; the card is the DCIM folder of the camera folder (see W18DVToolApi). Every change is
 * reported with a 53000 status broadcast.
 */
package com.lanterel.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DVCtrlApi {

    /**
     * launch() answers -14 when less than this is free on the card.
     */
    private static final long MIN_FREE_BYTES = 1024 * 1024;

    // Modes 0-3 record (normal, slow, loop, lapse), 4-7 capture (normal, auto, motion, timer).
    private static final String[] VIDEO_RESOLUTIONS_NORMAL = {"4K 30fps", "2.7K 30fps", "1080P 60fps", "1080P 30fps"};
    private static final String[] VIDEO_RESOLUTIONS_SLOW = {"1080P 120fps", "720P 240fps"};
    private static final String[] VIDEO_RESOLUTIONS_LOOP = {"1080P 30fps", "720P 30fps"};
    private static final String[] VIDEO_RESOLUTIONS_LAPSE = {"4K 30fps", "1080P 30fps"};
    private static final String[] PHOTO_RESOLUTIONS = {"12M", "8M", "5M"};
    private static final String[][] RESOLUTIONS = {VIDEO_RESOLUTIONS_NORMAL, VIDEO_RESOLUTIONS_SLOW,
            VIDEO_RESOLUTIONS_LOOP, VIDEO_RESOLUTIONS_LAPSE, PHOTO_RESOLUTIONS, PHOTO_RESOLUTIONS,
            PHOTO_RESOLUTIONS, PHOTO_RESOLUTIONS};
    private static final int[] DEFAULT_RESOLUTIONS = {3, 0, 0, 1, 0, 0, 0, 0};

    // The interval of each timed mode (2, 3, 5, 6, 7); null where a mode has none.
    private static final String[] INTERVAL_NAMES = {null, null, "Loop length", "Time-lapse interval",
            null, "Auto capture interval", "Motion capture interval", "Self-timer"};
    private static final String[][] INTERVALS = {null, null, {"1min", "3min", "5min"},
            {"1s", "2s", "5s", "10s"}, null, {"3s", "5s", "10s", "30s"}, {"5s", "10s", "30s"},
            {"3s", "5s", "10s"}};

    // Settings: record modes, capture modes and the shared group 8.
    private static final String TAG_AUDIO = "rec_audio";
    private static final String TAG_WIRELESS = "ml_device_wireless";
    private static final String[] OFF_ON = {"Off", "On"};
    private static final String[] NO_VALUES = {};

    private int gMode;
    private int gModeRecord;
    private int gModeCapture;
    private final int[] gResolutions = new int[8];
    private final int[] gIntervals = new int[8];
    private final Map<String, Integer> gSettings = new HashMap<String, Integer>();

    private boolean gRecording;
    private boolean gCapturing;
    private int gRecordingTime;
    private long gCaptureTime;
    private int gBattery = -2;

    DVCtrlApi() {
        setDefaults();
    }

    private void setDefaults() {
        gMode = 0;
        gModeRecord = 0;
        gModeCapture = 4;
        for (int i = 0; i < 8; i++) {
            gResolutions[i] = DEFAULT_RESOLUTIONS[i];
            gIntervals[i] = 0;
        }
        gSettings.clear();
        gSettings.put(TAG_AUDIO, 1);
        gSettings.put("video_quality", 0);
        gSettings.put("photo_quality", 0);
        gSettings.put("shutter_sound", 1);
        gSettings.put("light_freq", 0);
        gSettings.put("auto_poweroff", 0);
    }

    /**
     * A new camera state, as after power on: defaults, idle, no battery reading.
     */
    void resetState() {
        setDefaults();
        stopActive();
        gBattery = -2;
    }

    /*------------------------------------ modes ------------------------------------*/

    public int getCurMode() {
        return gMode;
    }

    public int getCurModeRecord() {
        return gModeRecord;
    }

    public int getCurModeCapture() {
        return gModeCapture;
    }

    public int changeMode(int mode) {
        if (gRecording || gCapturing) {
            return -11;
        }
        gMode = mode;
        if (mode < 4) {
            gModeRecord = mode;
        } else {
            gModeCapture = mode;
        }
        W18DVToolApi.sendStatus();
        return 0;
    }

    /*------------------------------- record / capture -------------------------------*/

    public boolean isRecording() {
        return gRecording;
    }

    public boolean isCapturing() {
        return gCapturing;
    }

    /**
     * Starts recording (modes 0-3) or capturing (4-7). 0, or -11 busy, -13 no card, -14 card full.
     */
    public int launch() {
        if (gRecording || gCapturing) {
            return -11;
        }
        if (!W18DVToolApi.hasCard()) {
            return -13;
        }
        if (getTFCardSizeLeft() < MIN_FREE_BYTES) {
            return -14;
        }
        if (gMode < 4) {
            gRecording = true;
            gRecordingTime = 0;
        } else {
            gCapturing = true;
            gCaptureTime = intervalSeconds(gMode);
        }
        W18DVToolApi.restartTick();
        W18DVToolApi.sendStatus();
        return 0;
    }

    /**
     * Stops recording or capturing. A single shot (mode 4) cannot be stopped: -11.
     */
    public int abort() {
        if (gCapturing && gMode == 4) {
            return -11;
        }
        stopActive();
        W18DVToolApi.sendStatus();
        return 0;
    }

    void stopActive() {
        gRecording = false;
        gCapturing = false;
        gRecordingTime = 0;
        gCaptureTime = 0;
    }

    /**
     * One second passed (W18DVToolApi's tick): the recording time grows; a single shot is taken;
     * the auto and motion modes shoot at the end of each interval, the timer once at its end.
     */
    void tick() {
        if (gRecording) {
            gRecordingTime++;
            W18DVToolApi.sendStatus();
        } else if (gCapturing) {
            if (gMode == 4) {
                W18DVToolApi.takeShot();
                stopActive();
            } else {
                gCaptureTime--;
                if (gCaptureTime <= 0) {
                    W18DVToolApi.takeShot();
                    if (gMode == 7) {
                        stopActive();
                    } else {
                        gCaptureTime = intervalSeconds(gMode);
                    }
                }
            }
            W18DVToolApi.sendStatus();
        }
    }

    /**
     * Seconds since recording started.
     */
    public int getRecordingTime() {
        return gRecordingTime;
    }

    /**
     * Seconds left until the next shot (auto, motion and timer modes).
     */
    public long getCaptureTime() {
        return gCaptureTime;
    }

    /*------------------------------------ card ------------------------------------*/

    public long getTFCardSizeTotal() {
        return W18DVToolApi.cardSizeTotal();
    }

    public long getTFCardSizeLeft() {
        return W18DVToolApi.cardSizeLeft();
    }

    /**
     * Empties the card (DCIM). -13 without a card.
     */
    public int formatDeviceCard() {
        if (!W18DVToolApi.hasCard()) {
            return -13;
        }
        W18DVToolApi.emptyCard();
        W18DVToolApi.sendType(W18DVToolApi.TYPE_TFCARD_STATUS);
        return 0;
    }

    /*----------------------------------- battery -----------------------------------*/

    /**
     * Reads the battery from device.json. Without one, -2 at once and no broadcast; otherwise 0
     * and a 49164 broadcast once getBatteryInfo() holds the value.
     */
    public int reqBatteryInfo() {
        gBattery = W18DVToolApi.readBattery();
        if (gBattery == -2) {
            return -2;
        }
        W18DVToolApi.sendType(W18DVToolApi.TYPE_BATTERY_INFO);
        return 0;
    }

    /**
     * 0-100, -1 charging, -2 no battery info.
     */
    public int getBatteryInfo() {
        return gBattery;
    }

    /*--------------------------------- resolutions ---------------------------------*/

    public JSONObject getModeResolutionInfo(int mode) {
        return W18DVToolApi.json("name", mode < 4 ? "Video resolution" : "Photo resolution",
                "values", new JSONArray(Arrays.asList(RESOLUTIONS[mode])));
    }

    public int getModeResolutionValue(int mode) {
        return gResolutions[mode];
    }

    public String getModeResolutionStr(int mode) {
        return RESOLUTIONS[mode][gResolutions[mode]];
    }

    public int setModeResolutionValue(int mode, int index) {
        gResolutions[mode] = index;
        W18DVToolApi.sendStatus();
        return 0;
    }

    /*---------------------------------- intervals ----------------------------------*/

    private JSONObject intervalInfo(int mode) {
        return W18DVToolApi.json("name", INTERVAL_NAMES[mode],
                "values", new JSONArray(Arrays.asList(INTERVALS[mode])));
    }

    private String intervalStr(int mode) {
        return INTERVALS[mode][gIntervals[mode]];
    }

    private int setInterval(int mode, int index) {
        gIntervals[mode] = index;
        W18DVToolApi.sendStatus();
        return 0;
    }

    /**
     * The chosen interval of a timed mode in seconds ("3s" 3, "1min" 60); 0 for the others.
     */
    private int intervalSeconds(int mode) {
        if (INTERVALS[mode] == null) {
            return 0;
        }
        String value = intervalStr(mode);
        if (value.endsWith("min")) {
            return Integer.parseInt(value.substring(0, value.length() - 3)) * 60;
        }
        return Integer.parseInt(value.substring(0, value.length() - 1));
    }

    public JSONObject getRecordLoopTimeInfo() {
        return intervalInfo(2);
    }

    public int getRecordLoopTimeValue() {
        return gIntervals[2];
    }

    public String getRecordLoopTimeStr() {
        return intervalStr(2);
    }

    public int setRecordLoopTimeValue(int index) {
        return setInterval(2, index);
    }

    public JSONObject getRecordLapseTimeInfo() {
        return intervalInfo(3);
    }

    public int getRecordLapseTimeValue() {
        return gIntervals[3];
    }

    public String getRecordLapseTimeStr() {
        return intervalStr(3);
    }

    public int setRecordLapseTimeValue(int index) {
        return setInterval(3, index);
    }

    public JSONObject getCaptureAutoTimeInfo() {
        return intervalInfo(5);
    }

    public int getCaptureAutoTimeValue() {
        return gIntervals[5];
    }

    public String getCaptureAutoTimeStr() {
        return intervalStr(5);
    }

    public int setCaptureAutoTimeValue(int index) {
        return setInterval(5, index);
    }

    public JSONObject getCaptureMotionTimeInfo() {
        return intervalInfo(6);
    }

    public int getCaptureMotionTimeValue() {
        return gIntervals[6];
    }

    public String getCaptureMotionTimeStr() {
        return intervalStr(6);
    }

    public int setCaptureMotionTimeValue(int index) {
        return setInterval(6, index);
    }

    public JSONObject getCaptureTimerTimeInfo() {
        return intervalInfo(7);
    }

    public int getCaptureTimerTimeValue() {
        return gIntervals[7];
    }

    public String getCaptureTimerTimeStr() {
        return intervalStr(7);
    }

    public int setCaptureTimerTimeValue(int index) {
        return setInterval(7, index);
    }

    /*----------------------------------- settings -----------------------------------*/

    /**
     * Nine groups: one per mode 0-7, then the shared group 8. Items {"name", "tag", "type"
     * (0 a list of values, 1 Off/On), "values"}.
     */
    JSONArray allSetData() {
        JSONArray record = new JSONArray();
        record.put(item("Record audio", TAG_AUDIO, 1, OFF_ON));
        record.put(item("Video quality", "video_quality", 0, new String[]{"High", "Normal", "Low"}));
        JSONArray capture = new JSONArray();
        capture.put(item("Photo quality", "photo_quality", 0, new String[]{"Fine", "Normal", "Economy"}));
        capture.put(item("Shutter sound", "shutter_sound", 1, OFF_ON));
        JSONArray shared = new JSONArray();
        shared.put(item("Light frequency", "light_freq", 0, new String[]{"50Hz", "60Hz"}));
        shared.put(item("Auto power off", "auto_poweroff", 0, new String[]{"Off", "1min", "3min", "5min"}));
        shared.put(item("Wi-Fi", TAG_WIRELESS, 1, OFF_ON));
        shared.put(item("Set date and time", "date_time", 0, NO_VALUES));
        shared.put(item("Card info", "tfcard_info", 0, NO_VALUES));
        shared.put(item("Format card", "format", 0, NO_VALUES));
        shared.put(item("Reset settings", "reset", 0, NO_VALUES));

        JSONArray all = new JSONArray();
        for (int mode = 0; mode < 8; mode++) {
            all.put(mode < 4 ? record : capture);
        }
        all.put(shared);
        return all;
    }

    private JSONObject item(String name, String tag, int type, String[] values) {
        return W18DVToolApi.json("name", name, "tag", tag, "type", type,
                "values", new JSONArray(Arrays.asList(values)));
    }

    /**
     * The value index of a setting; -1 where the camera does not support it (unknown tags, and
     * sound in slow-motion and time-lapse recording, which record none). Wi-Fi is On while
     * connected.
     */
    public int getSetValue(String tag) {
        if (TAG_WIRELESS.equals(tag)) {
            return W18DVToolApi.isDeviceConnected() ? 1 : 0;
        }
        if (TAG_AUDIO.equals(tag) && (gMode == 1 || gMode == 3)) {
            return -1;
        }
        Integer value = gSettings.get(tag);
        return value == null ? -1 : value;
    }

    public int setSetValue(String tag, int index) {
        if (getSetValue(tag) < 0) {
            return -1;
        }
        gSettings.put(tag, index);
        W18DVToolApi.sendStatus();
        return 0;
    }

    /**
     * The stand-in's clock is the phone's own, so there is nothing to set; the camera reports
     * its status as after any setting.
     */
    public int syncDeviceTime() {
        W18DVToolApi.sendStatus();
        return 0;
    }

    /**
     * Back to the defaults: mode, resolutions, intervals and settings.
     */
    public int resetDevice() {
        setDefaults();
        W18DVToolApi.sendStatus();
        return 0;
    }

    /**
     * The camera turns its Wi-Fi off: the connection is lost (8196).
     */
    public int setWifiOff() {
        W18DVToolApi.disConnectDevice();
        return 0;
    }
}
