/*
 * Bridges Java and native libraries. Java wrappers forward MQTT, connection, live and playback,
 * recording, snapshot, audio and Wi-Fi calls to native methods. Native code calls back the on...
 * methods, which mostly turn status codes into EventBus events or ask the current GLSurfaceView to
 * render. The single shared instance holds the current surface and renderer, a pause flag, the SD
 * playback time list and a decoded-image cache. LoadLibraries must run before any native call, and
 * initDevicesABView must run for an id before onConnectAndStartPlayer uses it.
 */
package com.selnevik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.meltazo.ip116.Meltazo;
import com.selnevik.AVPlayer.DeviecesGLRenderer;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.database.Account;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnDisconnectCallbackDIB;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.P2PstatusEvent;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.ip116plus.IP116sSdTime;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeAgent {

    private static final Log LOG = Log.getLog();

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static NativeAgent instance = null;

    private boolean is_playback;
    private int day =0;
    public String PT180_TOPIC = "00S/01/P/180/";
    public DeviecesGLRenderer mGLRenderer;
    public GLSurfaceView mGLSurfaceView;
    /**
     * Prefix of the topic onConnect builds: device "ABC" gives "00s/01/x/300/ABC/post/111".
     */
    public String TOPIC = "00s/01/x/300/";
    /**
     * One list is reused. Each SD time callback clears and refills it, and the same object goes
     * into every PlayBackEvent, so subscribers see its contents change on the next callback.
     */
    private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();
    /**
     * While true, frame-ready callbacks request no render.
     */
    private boolean isPause = false;

    /** Filled from the native callback's thread and read on the UI thread, so each call is locked. */
    public Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public static NativeAgent getInstance() {
        if (instance == null) {
            instance = new NativeAgent();
        }

        return instance;
    }

    /**
     * The lock covers only returning the reference; each call on the returned map is locked by the
     * synchronized map itself.
     */
    public final synchronized Map<String, Bitmap> getImgaCacheMap() {
        return imageCache;
    }

    // mqtt。
    public  void onMqttMessageCallback(int status, int connid, String topic, String domain, String message, String extended) {

        // Status 0 is an incoming message, 1 a connection and 2 a disconnection; any other status
        // is ignored.
        if(status == 0) {
            EventBusFactory.getInstance().post(new OnMessageCallbackDIB(domain, topic, message,extended));
        } else if(status == 1) {
            if (domain != null && !domain.isEmpty()) {
                Meltazo.getInstance();
                // Only when the domain names a known account is the connection id stored as its
                // MQTT status; the connect event is posted either way.
                Account account = Meltazo.AccountManager.getAccount(domain);
                if (account != null) {
                    account.setMqttStatus(connid);
                }
            }
            EventBusFactory.getInstance().post(new OnConnectCallbackDIB(domain, topic, connid));
        } else if(status == 2) {
            EventBusFactory.getInstance().post(new OnDisconnectCallbackDIB(domain, topic));
        }
    }

    public void onNativeVideoCallBack(int status, int value) {

        // A frame-ready status (0) while paused or with no surface matches neither later branch,
        // so the frame is dropped.
        if(!isPause && status == 0 && mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();

        } else if (status == 1){
            EventBusFactory.getInstance().post(new PlayerEvent(value));

        } else if(status == 2) {
            // Status 2 always posts a PlayerEvent of 2; status 1 posts the value native code
            // supplied.
            EventBusFactory.getInstance().post(new PlayerEvent(2));
        }

    }

    public void onResumePlayback() {
        // The flag is set before the native call, so frame callbacks during the transition follow
        // the new state.
        isPause = false;
        avResumePlayback();
    }

    public void onPausePlayback() {
        isPause = true;
        avPausePlayback();
    }

    public void onNativePlaybackCallBack(int ptm) {
        EventBusFactory.getInstance().post(new PlayerPTSEvent(ptm));
    }

    public void onNativeMsgCallBack(int status, String MsgSource) {
        // Statuses 10 and 11 both post the source text; 21 and 22 post a P2P status carrying that
        // code; others are ignored.
        if(status == 10) {
            EventBusFactory.getInstance().post(new MediaMsgEvent( MsgSource));
        } else if(status == 11) {
            EventBusFactory.getInstance().post(new MediaMsgEvent( MsgSource));
        } else if(status == 21) {
            EventBusFactory.getInstance().post(new P2PstatusEvent(21));
        } else if(status == 22) {
            EventBusFactory.getInstance().post(new P2PstatusEvent(22));
        }
    }

    public void onNativeSDPlayBackTime(int result, int totalCount, int[] times, int[] playType) {

        sdTimeList.clear();
        // times and playType must hold at least totalCount entries. Example: times {100, 200},
        // playType {0, 3} and count 2 give records typed "01" and "02". A count of 0 posts an
        // empty list.
        for (int i = 0; i < totalCount; i++) {
            IP116sSdTime sdTime = new IP116sSdTime();
            sdTime.setTime(times[i]);
            if (playType[i] == 0) {
                sdTime.setRecdType("01");
            } else {
                sdTime.setRecdType("02");
            }
            sdTimeList.add(sdTime);
        }
        EventBusFactory.getInstance().post(new PlayBackEvent(result, totalCount, sdTimeList));
    }

    public  void onMediaImage(byte[] data, int file_len, int picType) {

        // Null data, or a non-positive length or picture type, is ignored. The whole data array is
        // decoded, whatever file_len is.
        if(data == null || file_len <=0 || picType <= 0) {
            return;
        }

        Bitmap decodeByteArray = BitmapFactory
                .decodeByteArray(data, 0, data.length);

        if (decodeByteArray != null) {
            // Keyed by the type as decimal text (type 3 gives "3"), so a newer image of the same
            // type replaces the older one; a failed decode leaves the cache unchanged.
            getImgaCacheMap().put(picType+"", decodeByteArray);
        }

    }

    /**
     * The key must match the picType text from onMediaImage; on a miss the view is left as it is.
     */
    public void DisplayImage(ImageView aImageView, String key) {

        Bitmap aBitmap = getImgaCacheMap().get(key);

        if (aBitmap != null) {
            // The bitmap becomes the view's background, not its image content; this must run on
            // the UI thread like any view change.
            @SuppressWarnings("deprecation")
            BitmapDrawable aBitmapDrawable = new BitmapDrawable(aBitmap);
            aImageView.setBackgroundDrawable(aBitmapDrawable);
        }
    }

    public void onWidthHeightMessage(int intervalTime, int width, int height, int playtime) {
        EventBusFactory.getInstance().post(new VideoSizeEvent(intervalTime, width, height, playtime));
    }

    //main init
    public void NativeSetCallBack() {
        setCallBack();
    }

    //mqttclient init
    public void NativeAddMqttClientDIB(String dibAddr, String host,int port ,String clientId ,String userName ,String password ,String topic) {
        addMqttClient(dibAddr,host,port,clientId,userName,password,topic);
    }

    //mqttclient subTopicDIB
    public void NativeSubscribeTopicDIB(String TOPIC,String Domain) {
        // The TOPIC parameter shadows the field, so the caller's topic is passed, not the default
        // prefix.
        onMqttSubTopic(TOPIC,Domain);
    }

    //mqttclient removeMqttClientDIB
    public void NativeRemoveMqttDIB(String TOPIC,String Domain) {
        onMqttUnSubTopic(TOPIC,Domain);
    }

    //mqttclient destroyMqttDIB
    public void NativeDestroyMqttDIB(String TOPIC) {
        destroyMqtt(TOPIC);
    }

    //mqttclient publishMessage
    public void NativePublishMessage(String Domain,String TOPIC,String Message) {
        onMqttPublishMsg(Domain,TOPIC,Message);
    }

    // Video
    public void initABView(GLSurfaceView mGlSurfaceView) {
        // The surface must be stored before the renderer is set up, since frame-ready callbacks
        // request renders on this field.
        this.mGLSurfaceView = mGlSurfaceView;
        initOpenglRender();
    }

    /**
     * Each device gets its own surface and renderer, stored in the Meltazo maps under deviecId for
     * onConnectAndStartPlayer; the same id again replaces both entries.
     */
    public void initDevicesABView(String deviecId, GLSurfaceView mGLSurfaceView){

        mGLSurfaceView.setClickable(false);
        // The GL ES 2 context must be chosen before setRenderer, as GLSurfaceView requires. With
        // WHEN_DIRTY, frames are drawn only when onNativeVideoCallBack requests them.
        mGLSurfaceView.setEGLContextClientVersion(2);
        DeviecesGLRenderer mRenderer = new DeviecesGLRenderer(deviecId);
        mGLSurfaceView.setRenderer(mRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();
        // Registering the same id again replaces both its surface and its renderer.
        Meltazo.mGLSurfaceViewHMap.put(deviecId,mGLSurfaceView);
        Meltazo.mGLRendererHMap.put(deviecId,mRenderer);
    }

    public void onConnectAndStartPlayer(String deviceId) {

        isPause = false;
        // An id that was never registered leaves the surface null, so no frames are rendered for
        // it. The surface is chosen before connecting so early frame callbacks reach the right
        // view.
        mGLSurfaceView = Meltazo.mGLSurfaceViewHMap.get(deviceId);
        mGLRenderer = Meltazo.mGLRendererHMap.get(deviceId);
        onConnect(deviceId);
        onStartPlayer();
        avStartLive();
    }


    public int onConnect(String DeviceId){
        // The player is initialized before the native connect, each time onConnect runs.
        initPlayer();
        return avConnect(DeviceId, TOPIC + DeviceId + "/post/111");
    }

    public void onDisConnect() {
        avDisConnect();
    }

    private void initOpenglRender() {

        // Unlike per-device views, the single view takes focus and long clicks.
        mGLSurfaceView.setFocusable(true);
        mGLSurfaceView.setLongClickable(true);
        mGLSurfaceView.setEGLContextClientVersion(2);
        GLRenderer mRenderer = new GLRenderer();
        mGLSurfaceView.setRenderer(mRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();
    }

    public void startPlayer() {
        isPause = false;
        onStartPlayer();//启动解码
        avStartLive();
    }

    public void startPlayBack(int ptm, int offsetTime, int playSpeed) {

        // The device comes from the cached id, not a parameter; the decoder starts before playback
        // is requested.
        String deviceId = Meltazo.getInstance().getCache().getIP116DeviceId();
        onStartPlayer();
        avStartPlayback(ptm, deviceId,offsetTime ,playSpeed); //开始播放历史录像
    }

    public void startSave(String savePath,String fileName) {
        File file = new File(savePath);
        // 如果文件夹不存在则创建
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        // The folder and name are joined with "/": folder "dir" and name "a.mp4" give "dir/a.mp4".
        fileName = savePath + "/" + fileName;
        NativeAgent.getInstance().onStartRecordMP4(fileName);
    }

    public void stopSave() {
        NativeAgent.getInstance().onStopRecordMP4();
    }

    public void snapshot(String savePath,String fileName) {
        File file = new File(savePath);
        // 如果文件夹不存在则创建
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        fileName = savePath + "/" + fileName;
        NativeAgent.getInstance().onSnapshot(fileName);
    }

    public void startAudioIn() {
        NativeAgent.getInstance().onStartAudio();
    }

    public void stopAudioIn() {
        NativeAgent.getInstance().onStopAudio();
    }

    public void setAudioMute(int status) {
        NativeAgent.getInstance().onAudioMute(status);
    }

    public void stopPlayer() {
        // Native streaming stops before the decoder is shut down.
        avStop();
        onStopPlayer();
    }

    public void zoomView(float zoom_ratio, float dx, float dy) {
        // Only GLRenderer's static values change; per-device renderers keep their own zoom, set
        // through DeviecesGLRenderer.zoom.
        GLRenderer.zoom(zoom_ratio, dx, dy);
    }



    public void sendWiFiSet(int security, String ssid, String pswd, String dns0, String dns1) {
        avSetWifi(security, ssid,pswd,dns0,dns1);
    }

    public void FindDevice(String deviceId) {
         avFindDevice(deviceId);
    }

    public void getWifiAndSetTimeZone(String deviceId, String accessToken) {
        avGetWifiAndSetTimeZone(deviceId,accessToken);
    }

    public void InitDeviceView(String deviceId, int width, int height) {
        initGlRender(deviceId,width,height);
    }

    public void InitView(int width, int height) {
        init(width,height);
    }

    public void StepView(float zoom_ratio, float dx, float dy) {
        step(zoom_ratio,dx,dy);
    }

    public void StepViewGlRender(String deviceId,float zoom_ratio, float dx, float dy) {
        stepGlRender(deviceId,zoom_ratio,dx,dy);
    }

    public void onGetPasswdFetch(String newDevId, long price) {
        avGetPasswdFetch(newDevId,price);
    }

    /**
     * Until these load, every native method here throws UnsatisfiedLinkError.
     */
    public static void LoadLibraries() {
        System.loadLibrary("QBase");
        System.loadLibrary("webrtc_audio");
        System.loadLibrary("AVPlayer");
    }

    /**
     * These private natives are reached only through the Native... wrappers above.
     */
    private static native int onMqttSubTopic(String topic,String domain);

    private static native int onMqttUnSubTopic(String topic,String domain);

    private static native int addMqttClient(String dibAddr,String host,int port, String clientId, String userName, String password, String topic);

    public static native int destroyMqtt(String topic);

    private static native int onMqttPublishMsg(String domain,String topic,String message);

    public static native int avDisConnect();

    public static native int avFindDevice(String deviceTopic);

    public static native int avAnswer(int status);

    /**
     * Offset and speed are long; startPlayBack widens its int arguments.
     */
    public static native void avStartPlayback(int ptm, String deviceId, long offsetTime, long playSpeed);

    public static native int avPlaybackQuick(int playSpeed);

    public static native int avGetPlaybackTimeRange(int try_num);
    //暂停
    public static native int avPausePlayback();
    //继续
    public static native int avResumePlayback();

    public static native int onStopPlayer();

    public static native int avStop();

    public static native void avSeekPlayback(String ChangeTime,long TimeLength);

    public static native int avStartLive();

    public static native int avMountSet(int ivoInfoMount);

    public static native int avSetWifi(int security, String ssid, String pswd, String dns0, String dns1);

    public static native int avSendPTZ(int direction, int p2pCmdType, int p2pCmdLen, int tcpCmdLen);

    public static native int avNotificationHistory(int pageIndex, int startDate, int endDate);

    /**
     * getWifiAndSetTimeZone passes its deviceId and accessToken positionally into these two
     * parameters.
     */
    public static native int avGetWifiAndSetTimeZone(String password, String ssid);

    public static native int destroyAllMqtt();

    public static native int avSnapshot();

    public static native int avScanWifi();

    public static native int avGetPasswdFetch(String jsonStr, long intervalTime);

    /**
     * The per-device pair (initGlRender, stepGlRender) and the single-view pair (init, step) are
     * called from the renderers on the GL thread.
     */
    public static native void initGlRender(String deviceId, int width, int height);

    public static native void step(float zoom_ratio, float dx, float dy);

    public static native void stepGlRender(String deviceId, float zoom_ratio, float dx, float dy);

    public static native void init(int width, int height);

    /**
     * Unlike the static natives, these receive the NativeAgent object itself.
     */
    public native int avInit(String DeviceId, int ulRandomid, String deviceId, int status);

    public native int avConnect(String DeviceId, String topic);

    public native void initPlayer();

    public native void setCallBack();

    public native int onStartPlayer();

    public native int onStartAudio();

    public native int onAudioMute(int status);

    public native int onStartRecordMP4(String name);

    public native int onStopRecordMP4();

    public native int onStopAudio();

    public native int onSnapshot(String savePath);

}
