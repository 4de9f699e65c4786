package nativestub;

/**
 * Stand-in for the camera SDK's native library (libQBase): the JNI functions in
 * stubs/native/c/nativeagent.c hand every native method of com.selnevik.NativeAgent to the static
 * method of the same name here. MQTT goes to {@link MqttChannels}, video, playback, the hotspot
 * setup and the alarm history to {@link AvSession}; GL drawing and audio are answered plainly.
 */
public class NativeStub {

    // ---- MQTT ----

    public static int addMqttClient(String key, String host, int port, String clientId,
            String userName, String password, String topic) {
        return MqttChannels.add(key, host, port, clientId, userName, password, topic);
    }

    public static int onMqttPublishMsg(String key, String topic, String message) {
        int result = MqttChannels.publish(key, topic, message);
        if (result == 0 && topic != null && topic.startsWith(AvSession.DEVICE_TOPIC)) {
            // The app commands the camera it is looking at.
            AvSession.setCurrent(key);
        }
        return result;
    }

    public static int onMqttSubTopic(String topic, String key) {
        return MqttChannels.subscribe(key, topic);
    }

    public static int onMqttUnSubTopic(String topic, String key) {
        return MqttChannels.unsubscribe(key, topic);
    }

    public static int destroyMqtt(String key) {
        return MqttChannels.destroy(key);
    }

    public static int destroyAllMqtt() {
        return MqttChannels.destroyAll();
    }

    // ---- live video ----

    public static int avInit(String deviceId, int randomId, String deviceId2, int status) {
        return 0;
    }

    public static int avConnect(String deviceId, String topic) {
        return AvSession.connect(deviceId);
    }

    public static int avDisConnect() {
        return AvSession.disconnect();
    }

    public static int avFindDevice(String deviceId) {
        // Locating the camera needs no answer: its channel already reports it.
        return 0;
    }

    public static void initPlayer() {
    }

    public static void setCallBack() {
    }

    public static int onStartPlayer() {
        return AvSession.startStream();
    }

    public static int avStartLive() {
        return AvSession.startStream();
    }

    public static int avStop() {
        return AvSession.stopStream();
    }

    public static int onStopPlayer() {
        return AvSession.stopStream();
    }

    public static int onSnapshot(String path) {
        return AvSession.snapshot(path);
    }

    public static int avSnapshot() {
        return 0;
    }

    public static int onStartRecordMP4(String path) {
        return AvSession.startRecord(path);
    }

    public static int onStopRecordMP4() {
        return AvSession.stopRecord();
    }

    public static int avMountSet(int mount) {
        return 0;
    }

    public static int avSendPTZ(int direction, int cmdType, int cmdLen, int tcpCmdLen) {
        return 0;
    }

    public static int avAnswer(int status) {
        return 0;
    }

    // ---- audio ----

    public static int onStartAudio() {
        return 0;
    }

    public static int onStopAudio() {
        return 0;
    }

    public static int onAudioMute(int status) {
        return 0;
    }

    // ---- GL drawing (the stand-in draws nothing) ----

    public static void init(int width, int height) {
    }

    public static void step(float zoom, float dx, float dy) {
    }

    public static void initGlRender(String deviceId, int width, int height) {
    }

    public static void stepGlRender(String deviceId, float zoom, float dx, float dy) {
    }

    // ---- SD card playback ----

    public static int avGetPlaybackTimeRange(int tryNum) {
        return AvSession.playbackTimeRange();
    }

    public static void avStartPlayback(int ptm, String deviceId, long offsetTime, long playSpeed) {
        AvSession.startPlayback(ptm, deviceId, offsetTime, playSpeed);
    }

    public static int avPausePlayback() {
        return AvSession.pausePlayback();
    }

    public static int avResumePlayback() {
        return AvSession.resumePlayback();
    }

    public static int avPlaybackQuick(int speed) {
        return AvSession.playbackSpeed(speed);
    }

    public static void avSeekPlayback(String changeTime, long timeLength) {
    }

    // ---- alarm history ----

    public static int avNotificationHistory(int pageIndex, int startDate, int endDate) {
        return AvSession.history(pageIndex, startDate, endDate);
    }

    // ---- Wi-Fi: over the camera's hotspot (0) or through the cloud (1) ----

    public static int avGetWifiAndSetTimeZone(String what, String timeZone) {
        return AvSession.hotspotWifiList(timeZone);
    }

    public static int avGetPasswdFetch(String account, long time) {
        return AvSession.hotspotPasswd(account, time);
    }

    public static int avSetWifi(int via, String ssid, String passwd, String authMode, String account) {
        return AvSession.setWifi(via, ssid, passwd, authMode, account);
    }

    public static int avScanWifi() {
        return 0;
    }
}
