package nativestub;

import android.util.Log;

import com.selnevik.NativeAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the camera SDK's P2P side: the camera being watched (avConnect), its live stream
 * and SD playback as NativeAgent callbacks on a small bounded timer, snapshots as PNG files,
 * recordings as files, and the requests that reach a camera directly (alarm history, SD
 * recordings, Wi-Fi change, and the hotspot setup of a new camera), sent to the stand-in cameras
 * over the broker on topics of the stand-in's own:
 * <ul>
 * <li>{@code sdk/req/<id>} / {@code sdk/resp/<id>} — a registered camera;</li>
 * <li>{@code setup/ap/req} / {@code setup/ap/resp} — the camera whose hotspot the phone is on.</li>
 * </ul>
 * Requests and replies are JSON objects carrying the same {@code seq}; replies hold
 * {@code {"message":{"response":{...}}}}, which is what the app is handed.
 */
class AvSession {

    private static final String TAG = "NativeStub";
    static final String DEVICE_TOPIC = "00s/01/x/300/";
    static final String SDK_REQ = "sdk/req/";
    static final String SDK_RESP = "sdk/resp/";
    static final String SETUP_REQ = "setup/ap/req";
    static final String SETUP_RESP = "setup/ap/resp";
    private static final String[] REPLY_TOPICS = {SDK_RESP + "+", SETUP_RESP};

    /** Frames reported per start of a stream (the first one is the "playing" state). */
    private static final int FRAMES = 20;
    private static final int PLAYBACK_TICKS = 50;
    private static final int RECORD_CHUNKS = 600;
    private static final long REPLY_TIMEOUT_MS = 8000; // a loaded machine answers late too

    private static final ScheduledExecutorService timer = MqttChannels.daemonPool("nativestub-av", 1);
    private static final HashMap<Integer, Reply> waiting = new HashMap<Integer, Reply>();
    private static final AtomicInteger seq = new AtomicInteger();

    private static volatile String current;
    private static Ticks stream;
    private static Ticks playback;
    private static int playbackStart;
    private static int playbackPosition;
    private static int playbackSpeed = 1;
    private static Ticks recording;
    private static FileOutputStream recordOut;

    private static NativeAgent agent() {
        return NativeAgent.getInstance();
    }

    // ---- the camera being watched ----

    static void setCurrent(String deviceId) {
        if (deviceId != null) {
            current = deviceId;
        }
    }

    static int connect(String deviceId) {
        if (deviceId == null || deviceId.length() == 0) {
            return -1;
        }
        current = deviceId;
        return 0;
    }

    /** Ends the stream; the camera stays the one asked about by history and Wi-Fi calls. */
    static int disconnect() {
        stopStream();
        return 0;
    }

    // ---- live stream ----

    static synchronized int startStream() {
        if (current == null) {
            return -1;
        }
        if (stream != null) {
            return 0;
        }
        stream = new Ticks(FRAMES + 1, 100) {
            void tick(int n) {
                if (n == 0) {
                    agent().onNativeVideoCallBack(1, 0); // playing
                } else {
                    agent().onNativeVideoCallBack(0, 0); // a frame is ready
                }
            }
        };
        stream.start(300);
        return 0;
    }

    static synchronized int stopStream() {
        if (stream != null) {
            stream.stop();
            stream = null;
        }
        if (playback != null) {
            playback.stop();
            playback = null;
        }
        return 0;
    }

    static int snapshot(String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(Png.of(current));
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "snapshot " + path + " failed: " + e);
            return -1;
        }
    }

    // ---- recording to a file ----

    static synchronized int startRecord(String path) {
        stopRecord();
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            recordOut = new FileOutputStream(file);
            // An MP4 file-type box; the stream then arrives as padding boxes.
            recordOut.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        } catch (IOException e) {
            Log.w(TAG, "record " + path + " failed: " + e);
            recordOut = null;
            return -1;
        }
        recording = new Ticks(RECORD_CHUNKS, 200) {
            void tick(int n) {
                synchronized (AvSession.class) {
                    if (recordOut == null) {
                        return;
                    }
                    byte[] box = new byte[1024];
                    box[2] = 4; // size 1024
                    box[4] = 'f';
                    box[5] = 'r';
                    box[6] = 'e';
                    box[7] = 'e';
                    try {
                        recordOut.write(box);
                    } catch (IOException e) {
                        Log.w(TAG, "record write failed: " + e);
                    }
                }
            }
        };
        recording.start(0);
        return 0;
    }

    static synchronized int stopRecord() {
        if (recording != null) {
            recording.stop();
            recording = null;
        }
        if (recordOut != null) {
            try {
                recordOut.close();
            } catch (IOException e) {
                Log.w(TAG, "record close failed: " + e);
            }
            recordOut = null;
        }
        return 0;
    }

    // ---- SD card playback ----

    static synchronized void startPlayback(int ptm, String deviceId, long offset, long speed) {
        setCurrent(deviceId);
        if (playback != null) {
            playback.stop();
            playback = null;
        }
        playbackStart = ptm;
        playbackPosition = (int) offset;
        playbackSpeed = speed > 0 ? (int) speed : 1;
        startStream();
        playPlayback();
    }

    private static void playPlayback() {
        playback = new Ticks(PLAYBACK_TICKS, 200) {
            void tick(int n) {
                int ptm;
                synchronized (AvSession.class) {
                    playbackPosition += playbackSpeed;
                    ptm = playbackStart + playbackPosition;
                }
                agent().onNativePlaybackCallBack(ptm);
            }
        };
        playback.start(200);
    }

    /** Holds the stream and the playback clock at their position. */
    static synchronized int pausePlayback() {
        if (playback == null) {
            return -1;
        }
        stopStream();
        return 0;
    }

    static synchronized int resumePlayback() {
        if (playback != null || current == null) {
            return -1;
        }
        startStream();
        playPlayback();
        return 0;
    }

    static synchronized int playbackSpeed(int speed) {
        playbackSpeed = speed > 0 ? speed : 1;
        return 0;
    }

    /** Asks the camera for its recordings and reports their start times. */
    static int playbackTimeRange() {
        String id = current;
        if (id == null) {
            return -1;
        }
        request(SDK_REQ + id, object("action", "playback_range"), new Reply() {
            void answer(JSONObject message) throws JSONException {
                JSONObject response = message.getJSONObject("response");
                JSONArray times = response.getJSONArray("times");
                JSONArray types = response.getJSONArray("types");
                int count = Math.min(times.length(), types.length());
                int[] t = new int[count];
                int[] k = new int[count];
                for (int i = 0; i < count; i++) {
                    t[i] = times.getInt(i);
                    k[i] = types.getInt(i);
                }
                agent().onNativeSDPlayBackTime(0, count, t, k);
            }

            void timeout() {
                agent().onNativeSDPlayBackTime(-1, 0, new int[0], new int[0]);
            }
        });
        return 0;
    }

    // ---- alarm history ----

    /** One page of the camera's recorded alarms; the thumbnail of each clip comes first. */
    static int history(int pageIndex, int startDate, int endDate) {
        String id = current;
        Reply reply = new Reply() {
            void answer(JSONObject message) throws JSONException {
                JSONArray entries = message.getJSONObject("response").optJSONArray("his_array");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry.optInt("rec_state") != 0 && entry.optInt("rec_offset") != 0) {
                        int recTime = entry.getInt("rec_time");
                        byte[] png = Png.of(current + recTime);
                        agent().onMediaImage(png, png.length, recTime);
                    }
                }
                agent().onNativeMsgCallBack(10, wrap(message));
            }

            void timeout() {
                agent().onNativeMsgCallBack(10,
                        "{\"message\":{\"response\":{\"action\":\"history_record_resp\",\"result\":\"FAIL\"}}}");
            }
        };
        if (id == null) {
            later(reply);
            return -1;
        }
        JSONObject body = object("action", "history_record");
        try {
            body.put("page_index", pageIndex);
            body.put("start_date", startDate);
            body.put("end_date", endDate);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(SDK_REQ + id, body, reply);
        return 0;
    }

    // ---- Wi-Fi ----

    /** The phone is on the new camera's hotspot: its Wi-Fi scan, and it takes the phone's zone. */
    static int hotspotWifiList(String timeZone) {
        JSONObject body = object("action", "get_wifi");
        try {
            body.put("timezone", timeZone);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(SETUP_REQ, body, forward());
        return 0;
    }

    /** The admin key of the camera on whose hotspot the phone is. */
    static int hotspotPasswd(String account, long time) {
        JSONObject body = object("action", "get_passwd");
        try {
            body.put("account", account);
            body.put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(SETUP_REQ, body, forward());
        return 0;
    }

    /**
     * via 0: the camera on whose hotspot the phone is joins the network; via 1: the camera being
     * watched moves to another network, asked through the cloud.
     */
    static int setWifi(int via, String ssid, String passwd, String authMode, String account) {
        String topic;
        JSONObject body;
        if (via == 0) {
            topic = SETUP_REQ;
            body = object("action", "wifi_join");
        } else {
            if (current == null) {
                return -1;
            }
            topic = SDK_REQ + current;
            body = object("action", "wifi_config");
        }
        try {
            body.put("ssid", ssid);
            body.put("passwd", passwd);
            body.put("auth_mode", authMode);
            body.put("account", account);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MqttChannels.sdkPublish(topic, body.toString(), RECEIVER, REPLY_TOPICS);
        return 0;
    }

    // ---- requests to the cameras ----

    private abstract static class Reply {
        abstract void answer(JSONObject message) throws JSONException;

        void timeout() {
        }
    }

    /** Hands the camera's reply to the app as it is (MediaMsgEvent). */
    private static Reply forward() {
        return new Reply() {
            void answer(JSONObject message) {
                agent().onNativeMsgCallBack(10, wrap(message));
            }
        };
    }

    private static void request(String topic, JSONObject body, final Reply reply) {
        final int id = seq.incrementAndGet();
        try {
            body.put("seq", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (waiting) {
            waiting.put(id, reply);
        }
        MqttChannels.sdkPublish(topic, body.toString(), RECEIVER, REPLY_TOPICS);
        timer.schedule(new Runnable() {
            public void run() {
                Reply late;
                synchronized (waiting) {
                    late = waiting.remove(id);
                }
                if (late != null) {
                    late.timeout();
                }
            }
        }, REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** No camera to ask: the request fails as it would after no answer. */
    private static void later(final Reply reply) {
        timer.schedule(new Runnable() {
            public void run() {
                reply.timeout();
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private static final MqttChannels.Receiver RECEIVER = new MqttChannels.Receiver() {
        public void onMessage(String topic, String body) {
            try {
                JSONObject json = new JSONObject(body);
                Reply reply;
                synchronized (waiting) {
                    reply = waiting.remove(json.optInt("seq", -1));
                }
                if (reply != null) {
                    reply.answer(json.getJSONObject("message"));
                }
            } catch (JSONException e) {
                Log.w(TAG, "bad reply on " + topic + ": " + e);
            }
        }
    };

    private static String wrap(JSONObject message) {
        try {
            return new JSONObject().put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject object(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bounded run of ticks on the timer thread, stopped early by stop(). */
    private abstract static class Ticks implements Runnable {
        private final int count;
        private final long periodMs;
        private int done;
        private volatile boolean stopped;

        Ticks(int count, long periodMs) {
            this.count = count;
            this.periodMs = periodMs;
        }

        void start(long delayMs) {
            timer.schedule(this, delayMs, TimeUnit.MILLISECONDS);
        }

        void stop() {
            stopped = true;
        }

        public void run() {
            if (stopped) {
                return;
            }
            try {
                tick(done++);
            } catch (RuntimeException e) {
                Log.w(TAG, "tick failed: " + e);
            }
            if (done < count && !stopped) {
                timer.schedule(this, periodMs, TimeUnit.MILLISECONDS);
            }
        }

        abstract void tick(int n);
    }
}
