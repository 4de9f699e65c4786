package cloudstub.mqtt;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a new camera in hotspot mode, the phone joined to its hotspot: the camera SDK
 * asks it on {@code setup/ap/req} and it answers on {@code setup/ap/resp} with the same
 * {@code seq}: {@code get_wifi} (its Wi-Fi scan and device_id; it takes the phone's time zone),
 * {@code get_passwd} (its admin key) and {@code wifi_join} (it joins that network and from then
 * on is a registered-style {@link StandInCamera} of its id; the next camera in setup gets the
 * next id).
 */
class SetupCamera {

    private static final long FIRST_ID = 1000;

    private final BrokerClient client;
    private String id = idOf(FIRST_ID);
    private String timeZone = "GMT+00:00";

    SetupCamera() throws MqttException {
        client = new BrokerClient("setup_ap", new BrokerClient.Handler() {
            public void onMessage(String topic, String body) {
                onRequest(body);
            }
        }, "setup/ap/req");
    }

    synchronized String id() {
        return id;
    }

    synchronized void setId(String deviceId) {
        id = deviceId;
    }

    void close() {
        client.close();
    }

    private void onRequest(String body) {
        try {
            JSONObject request = new JSONObject(body);
            String action = request.optString("action");
            JSONObject response = new JSONObject();
            String joined = null;
            Map<String, String> settings = new HashMap<String, String>();
            synchronized (this) {
                if (action.equals("get_wifi")) {
                    if (request.optString("timezone").length() > 0) {
                        timeZone = request.optString("timezone");
                    }
                    response.put("device_id", id);
                    response.put("scan_result_array", StandInCamera.scanList());
                } else if (action.equals("get_passwd")) {
                    response.put("passwd", "key/" + id.substring(Math.max(0, id.length() - 4)));
                } else if (action.equals("wifi_join")) {
                    String ssid = request.optString("ssid");
                    if (ssid.length() == 0) {
                        return;
                    }
                    joined = id;
                    settings.put("ssid", ssid);
                    settings.put("rssi", StandInCamera.rssiOf(ssid));
                    settings.put("auth_mode", request.optString("auth_mode"));
                    settings.put("timezone", timeZone);
                    id = next(id);
                } else {
                    return;
                }
            }
            if (joined != null) {
                MqttSide.camera(joined, settings);
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("seq", request.optInt("seq"));
            answer.put("message", new JSONObject().put("response", response));
            client.publish("setup/ap/resp", answer.toString());
        } catch (JSONException e) {
            System.err.println("stand-in setup camera: " + e);
        }
    }

    /** Camera ids are "0001c130" + 8 digits. */
    private static String idOf(long number) {
        return String.format("0001c130%08d", number);
    }

    private static String next(String deviceId) {
        try {
            return idOf(Long.parseLong(deviceId.substring(deviceId.length() - 8)) + 1);
        } catch (RuntimeException e) {
            return idOf(FIRST_ID);
        }
    }
}
