package cloudstub.mqtt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for one registered Wi-Fi camera on the cloud broker. It takes the app's commands on
 * {@code 00s/01/x/300/<id>/post/#}, keeps the settings it is told and answers on
 * {@code 00s/01/x/300/<id>/set/100} with {@code {"message":{"response":{...}}}} (always with
 * online, ssid and rssi); it raises alarms on {@code .../set/101} and keeps them, each with a
 * clip, as its SD-card history. The camera SDK reaches it on {@code sdk/req/<id>} (alarm
 * history, SD recordings, Wi-Fi change through the cloud) and gets its answers on
 * {@code sdk/resp/<id>}. While offline it answers nothing.
 */
public class StandInCamera {

    /**
     * The Wi-Fi scan returns this fixed list, or the list given to setNetworks, rather than the
     * networks actually in range; each row is {ssid, rssi, auth_mode}, and the rssi is a fixed
     * string per network.
     */
    static final String[][] NETWORKS = {
            {"HomeNet", "90", "WPA2"},
            {"Office-5G", "65", "WPA"},
            {"Neighbour", "40", "WEP"},
            {"Guest", "25", "OPEN"}};
    /** The networks the cameras see in a scan ({ssid, rssi, auth_mode}); MqttSide.removeAll restores NETWORKS. */
    private static volatile String[][] networks = NETWORKS;
    private static final int PAGE_SIZE = 10;
    /**
     * Every clip gets this same size, however long the alarm lasted. Elsewhere the code only
     * checks whether the size is zero, meaning no clip.
     */
    private static final int CLIP_BYTES = 65536;

    /** The settings every status report carries (with online). */
    private static final String[] STATUS_KEYS = {"ssid", "rssi", "priv_mode", "priv_on_sec",
            "date_format", "fw_version"};

    private static final ScheduledExecutorService steps = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-camera");
                    t.setDaemon(true);
                    return t;
                }
            });

    private final String id;
    private final String topic;
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final List<int[]> records = new ArrayList<int[]>(); // {rec_time, rec_offset}
    private volatile boolean online = true;
    private volatile boolean closed;
    private final BrokerClient client;

    StandInCamera(String id, Map<String, String> initial) {
        this.id = id;
        this.topic = "00s/01/x/300/" + id;
        settings.put("ssid", NETWORKS[0][0]);
        settings.put("rssi", "80");
        settings.put("auth_mode", NETWORKS[0][2]);
        settings.put("priv_mode", "0");
        settings.put("priv_on_sec", "0");
        settings.put("date_format", "0");
        settings.put("timezone", "GMT+00:00");
        settings.put("fw_version", "1.0.0");
        settings.put("pir_state", "1");
        settings.put("pir_sensitivity", "2");
        settings.put("led_state", "1");
        settings.put("mirror_state", "0");
        settings.put("flip_state", "0");
        settings.put("video_mode", "0");
        settings.put("video_freq", "0");
        settings.put("sd_record_switch", "1");
        settings.put("sd_record_round", "1");
        settings.put("sd_state", "1");
        if (initial != null) {
            settings.putAll(initial);
        }
        try {
            client = new BrokerClient("cam_" + id + "_" + System.nanoTime(), new BrokerClient.Handler() {
                public void onMessage(String topic, String body) {
                    if (topic.startsWith("sdk/")) {
                        onSdkRequest(body);
                    } else {
                        onCommand(body);
                    }
                }
            }, topic + "/post/#", "sdk/req/" + id);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in camera " + id, e);
        }
        announce();
    }

    public String id() {
        return id;
    }

    /** Its current setting of a key (e.g. "priv_mode", "ssid", "timezone", "fw_version"). */
    public synchronized String get(String key) {
        if ("online".equals(key)) {
            return online ? "1" : "0";
        }
        return settings.get(key);
    }

    /** Goes online or offline and says so on its channel. */
    public void setOnline(boolean on) {
        online = on;
        if (on) {
            announce();
        } else {
            client.publish(topic + "/set/100", "{\"message\":{\"response\":{\"online\":\"0\"}}}");
        }
    }

    /**
     * Detects activity now: publishes a type-101 alarm and keeps it for history, with a clip
     * while SD recording is on (sd_record_switch 1), else without one.
     */
    public void raiseAlarm() {
        int now = (int) (System.currentTimeMillis() / 1000);
        synchronized (this) {
            records.add(0, new int[]{now, "1".equals(settings.get("sd_record_switch")) ? CLIP_BYTES : 0});
        }
        if (!online) {
            return;
        }
        try {
            JSONObject alarm = new JSONObject();
            alarm.put("deviceID", id);
            alarm.put("itemDef", "{\"itemNameCode\":\"IP116\"}");
            alarm.put("itemName", "Camera");
            alarm.put("itemID", "1");
            alarm.put("alarmType", "1");
            alarm.put("itemEvent", "A1");
            alarm.put("timeStamp", now);
            // The alarm always carries GMT+00:00 and dst 0, even when the camera was given another
            // timezone setting.
            alarm.put("timeZone", "GMT+00:00");
            alarm.put("dst", "0");
            client.publish(topic + "/set/101", wrap(alarm));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports itself online with its network and the settings the app shows. */
    void announce() {
        if (!online || closed) {
            return;
        }
        JSONObject status = status();
        for (String key : STATUS_KEYS) {
            put(status, key, get(key));
        }
        reply(status);
    }

    void close() {
        closed = true;
        client.close();
    }

    // ---- the app's commands ----

    private void onCommand(String body) {
        if (!online) {
            return;
        }
        JSONObject command = findAction(body);
        if (command == null) {
            return;
        }
        String action = command.optString("action");
        JSONObject reply = status();
        put(reply, "action", action);
        put(reply, "result", "OK");
        if (action.equals("priv_mode")) {
            String state = command.optString("state", "0");
            set("priv_mode", state);
            if ("1".equals(state)) {
                set("priv_on_sec", String.valueOf(System.currentTimeMillis() / 1000));
            }
            copy(reply, "priv_mode", "priv_on_sec", "date_format");
        } else if (action.equals("date_format")) {
            set("date_format", command.optString("format_type", "0"));
            copy(reply, "date_format");
        } else if (action.equals("timezone_set")) {
            set("timezone", command.optString("timezone"));
            copy(reply, "timezone");
        } else if (action.equals("wifi_scan")) {
            put(reply, "scan_result_array", scanList());
        } else if (action.equals("wifi_config")) {
            changeWifi(command);
            return;
        } else if (action.equals("get_device_info")) {
            synchronized (this) {
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    put(reply, e.getKey(), e.getValue());
                }
            }
        } else if (action.equals("fw_up")) {
            set("fw_url", command.optString("fw_url"));
            copy(reply, "fw_url");
            reply(reply);
            // Nothing is fetched from fw_url and nothing can fail. Progress reports of 0, 20, …,
            // 100 go out on timers, and then the last number of fw_version is raised by one; for
            // example, 1.0.0 becomes 1.0.1.
            upgrade();
            return;
        } else if (action.equals("sd_format")) {
            synchronized (this) {
                // Formatting only empties the alarm and clip history. sd_state is left unchanged
                // and is reported as it was.
                records.clear();
            }
            copy(reply, "sd_state");
        } else {
            // pir_sensor_switch, mirror_flip, led_switch, video_switch, video_freq, ptz_ctrl,
            // sd_record_switch, sd_record_round, playback_quick, set_pir_mode_center, ...
            reply = keep(action, command, reply);
        }
        reply(reply);
    }

    /** Stores each parameter of the command; a plain "state" is named after the action. */
    private JSONObject keep(String action, JSONObject command, JSONObject reply) {
        Iterator<String> keys = command.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("action")) {
                continue;
            }
            String name = key;
            if (key.equals("state")) {
                if (action.equals("pir_sensor_switch")) {
                    name = "pir_state";
                } else if (action.equals("led_switch")) {
                    name = "led_state";
                } else {
                    name = action;
                }
            } else if (key.equals("speed")) {
                name = "playback_speed";
            }
            Object value = command.opt(key);
            if (value instanceof JSONObject || value instanceof JSONArray) {
                continue;
            }
            set(name, String.valueOf(value));
            copy(reply, name);
        }
        return reply;
    }

    /** Leaves its network and comes back online on the new one. */
    private void changeWifi(JSONObject command) {
        // No password is checked and the join never fails. Any non-empty ssid is taken, the camera
        // goes offline, and 500 ms later it comes back online on that network.
        final String ssid = command.optString("ssid");
        if (ssid.length() == 0) {
            return;
        }
        set("auth_mode", command.optString("auth_mode"));
        setOnline(false);
        steps.schedule(new Runnable() {
            public void run() {
                set("ssid", ssid);
                set("rssi", rssiOf(ssid));
                setOnline(true);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    /** Downloads the firmware in steps, then runs the next version. */
    private void upgrade() {
        for (int i = 0; i <= 5; i++) {
            final int percent = i * 20;
            steps.schedule(new Runnable() {
                public void run() {
                    JSONObject reply = status();
                    put(reply, "fw_dl_inprogress", "1");
                    put(reply, "fw_dl_percentage", String.valueOf(percent));
                    reply(reply);
                }
            }, 300L * (i + 1), TimeUnit.MILLISECONDS);
        }
        steps.schedule(new Runnable() {
            public void run() {
                String[] parts = get("fw_version").split("\\.");
                parts[parts.length - 1] = String.valueOf(Integer.parseInt(parts[parts.length - 1]) + 1);
                StringBuilder version = new StringBuilder(parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    version.append('.').append(parts[i]);
                }
                set("fw_version", version.toString());
                JSONObject reply = status();
                put(reply, "fw_version", version.toString());
                put(reply, "fw_dl_percentage", "100");
                put(reply, "fw_dl_inprogress", "0");
                reply(reply);
            }
        }, 300L * 7, TimeUnit.MILLISECONDS);
    }

    // ---- the SDK's requests ----

    private void onSdkRequest(String body) {
        if (!online) {
            return;
        }
        try {
            JSONObject request = new JSONObject(body);
            String action = request.optString("action");
            JSONObject response;
            if (action.equals("history_record")) {
                response = history(request.optInt("page_index"), request.optInt("start_date", -1),
                        request.optInt("end_date", -1));
            } else if (action.equals("playback_range")) {
                response = recordings();
            } else if (action.equals("wifi_config")) {
                changeWifi(request);
                return;
            } else {
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("seq", request.optInt("seq"));
            answer.put("message", new JSONObject().put("response", response));
            client.publish("sdk/resp/" + id, answer.toString());
        } catch (JSONException e) {
            System.err.println("stand-in camera " + id + ": " + e);
        }
    }

    /** One page of its alarms, newest first, within the dates (yyyyMMdd, GMT) when given. */
    private synchronized JSONObject history(int page, int startDate, int endDate) throws JSONException {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<int[]> matching = new ArrayList<int[]>();
        for (int[] record : records) {
            int date = Integer.parseInt(day.format(new Date(record[0] * 1000L)));
            if ((startDate == -1 || date >= startDate) && (endDate == -1 || date <= endDate)) {
                matching.add(record);
            }
        }
        JSONArray entries = new JSONArray();
        int from = page * PAGE_SIZE;
        for (int i = from; i < matching.size() && i < from + PAGE_SIZE; i++) {
            JSONObject entry = new JSONObject();
            entry.put("index", i);
            // The zone fields are always 0, whatever timezone setting the camera holds.
            entry.put("zone_dst", 0);
            entry.put("zone_hour", 0);
            entry.put("zone_minute", 0);
            entry.put("rec_time", matching.get(i)[0]);
            entry.put("rec_state", 1);
            entry.put("rec_offset", matching.get(i)[1]);
            entries.put(entry);
        }
        JSONObject response = new JSONObject();
        response.put("action", "history_record_resp");
        response.put("page_index", page);
        response.put("content_num", entries.length());
        response.put("total_num", matching.size());
        response.put("final_page", from + PAGE_SIZE >= matching.size() ? 1 : 0);
        response.put("his_array", entries);
        return response;
    }

    /** Start times of its recordings, oldest first; every clip is an alarm clip (type 1). */
    private synchronized JSONObject recordings() throws JSONException {
        JSONArray times = new JSONArray();
        JSONArray types = new JSONArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i)[1] == 0) {
                continue; // no clip on the card
            }
            times.put(records.get(i)[0]);
            types.put(1);
        }
        JSONObject response = new JSONObject();
        response.put("action", "playback_range_resp");
        response.put("times", times);
        response.put("types", types);
        return response;
    }

    // ---- helpers ----

    private JSONObject status() {
        JSONObject status = new JSONObject();
        put(status, "online", "1");
        put(status, "ssid", get("ssid"));
        put(status, "rssi", get("rssi"));
        return status;
    }

    private void reply(JSONObject response) {
        if (closed) {
            return;
        }
        client.publish(topic + "/set/100", wrap(response));
    }

    private static String wrap(JSONObject response) {
        try {
            return new JSONObject().put("message", new JSONObject().put("response", response)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    private void copy(JSONObject reply, String... keys) {
        for (String key : keys) {
            put(reply, key, get(key));
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The networks every camera (and the camera in hotspot setup) sees from now on; null: the usual four. */
    public static void setNetworks(String[][] list) {
        networks = list == null ? NETWORKS : list;
    }

    static JSONArray scanList() {
        JSONArray list = new JSONArray();
        for (String[] network : networks) {
            JSONObject entry = new JSONObject();
            put(entry, "ssid", network[0]);
            put(entry, "rssi", network[1]);
            put(entry, "auth_mode", network[2]);
            list.put(entry);
        }
        return list;
    }

    static String rssiOf(String ssid) {
        for (String[] network : networks) {
            if (network[0].equals(ssid)) {
                return network[1];
            }
        }
        // A network that is not in the current list gets this fixed signal strength.
        return "75";
    }

    /**
     * The command object of a body: the first object holding "action", at the top or nested
     * (e.g. under "message"/"request").
     */
    private static JSONObject findAction(String body) {
        try {
            return findAction(new JSONObject(body));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject findAction(JSONObject json) {
        if (json.has("action")) {
            return json;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            Object value = json.opt(keys.next());
            if (value instanceof String && ((String) value).trim().startsWith("{")) {
                try {
                    value = new JSONObject((String) value);
                } catch (JSONException e) {
                    continue;
                }
            }
            if (value instanceof JSONObject) {
                JSONObject found = findAction((JSONObject) value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
