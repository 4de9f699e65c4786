/*
 * Stand-in for the camera SDK's native library libQBase.so (MQTT, P2P video, hotspot setup,
 * alarm history and SD playback). Each native method of com.selnevik.NativeAgent is handed,
 * with its arguments, to the static method of the same name and signature in the Java class
 * nativestub.NativeStub (stubs/native/java), and that method's result is returned.
 * The class is looked up from the calling thread, so it comes from the loader of NativeAgent.
 */
#include <jni.h>

static jclass stub_class(JNIEnv *env)
{
    return (*env)->FindClass(env, "nativestub/NativeStub");
}

static jint call_int(JNIEnv *env, const char *name, const char *sig, const jvalue *args)
{
    jclass cls = stub_class(env);
    jmethodID mid;
    jint result;

    if (cls == NULL)
        return -1;
    mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid == NULL) {
        (*env)->DeleteLocalRef(env, cls);
        return -1;
    }
    result = (*env)->CallStaticIntMethodA(env, cls, mid, args);
    (*env)->DeleteLocalRef(env, cls);
    return result;
}

static void call_void(JNIEnv *env, const char *name, const char *sig, const jvalue *args)
{
    jclass cls = stub_class(env);
    jmethodID mid;

    if (cls == NULL)
        return;
    mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid != NULL)
        (*env)->CallStaticVoidMethodA(env, cls, mid, args);
    (*env)->DeleteLocalRef(env, cls);
}

#define S "Ljava/lang/String;"
#define FN(name) Java_com_selnevik_NativeAgent_##name

/* ---- static native methods ---- */

JNIEXPORT jint JNICALL FN(onMqttSubTopic)(JNIEnv *env, jclass c, jstring topic, jstring domain)
{
    jvalue v[2];
    v[0].l = topic; v[1].l = domain;
    return call_int(env, "onMqttSubTopic", "(" S S ")I", v);
}

JNIEXPORT jint JNICALL FN(onMqttUnSubTopic)(JNIEnv *env, jclass c, jstring topic, jstring domain)
{
    jvalue v[2];
    v[0].l = topic; v[1].l = domain;
    return call_int(env, "onMqttUnSubTopic", "(" S S ")I", v);
}

JNIEXPORT jint JNICALL FN(addMqttClient)(JNIEnv *env, jclass c, jstring dibAddr, jstring host,
        jint port, jstring clientId, jstring userName, jstring password, jstring topic)
{
    jvalue v[7];
    v[0].l = dibAddr; v[1].l = host; v[2].i = port; v[3].l = clientId;
    v[4].l = userName; v[5].l = password; v[6].l = topic;
    return call_int(env, "addMqttClient", "(" S S "I" S S S S ")I", v);
}

JNIEXPORT jint JNICALL FN(destroyMqtt)(JNIEnv *env, jclass c, jstring topic)
{
    jvalue v[1];
    v[0].l = topic;
    return call_int(env, "destroyMqtt", "(" S ")I", v);
}

JNIEXPORT jint JNICALL FN(onMqttPublishMsg)(JNIEnv *env, jclass c, jstring domain, jstring topic,
        jstring message)
{
    jvalue v[3];
    v[0].l = domain; v[1].l = topic; v[2].l = message;
    return call_int(env, "onMqttPublishMsg", "(" S S S ")I", v);
}

JNIEXPORT jint JNICALL FN(avDisConnect)(JNIEnv *env, jclass c)
{
    return call_int(env, "avDisConnect", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avFindDevice)(JNIEnv *env, jclass c, jstring deviceTopic)
{
    jvalue v[1];
    v[0].l = deviceTopic;
    return call_int(env, "avFindDevice", "(" S ")I", v);
}

JNIEXPORT jint JNICALL FN(avAnswer)(JNIEnv *env, jclass c, jint status)
{
    jvalue v[1];
    v[0].i = status;
    return call_int(env, "avAnswer", "(I)I", v);
}

JNIEXPORT void JNICALL FN(avStartPlayback)(JNIEnv *env, jclass c, jint ptm, jstring deviceId,
        jlong offsetTime, jlong playSpeed)
{
    jvalue v[4];
    v[0].i = ptm; v[1].l = deviceId; v[2].j = offsetTime; v[3].j = playSpeed;
    call_void(env, "avStartPlayback", "(I" S "JJ)V", v);
}

JNIEXPORT jint JNICALL FN(avPlaybackQuick)(JNIEnv *env, jclass c, jint playSpeed)
{
    jvalue v[1];
    v[0].i = playSpeed;
    return call_int(env, "avPlaybackQuick", "(I)I", v);
}

JNIEXPORT jint JNICALL FN(avGetPlaybackTimeRange)(JNIEnv *env, jclass c, jint try_num)
{
    jvalue v[1];
    v[0].i = try_num;
    return call_int(env, "avGetPlaybackTimeRange", "(I)I", v);
}

JNIEXPORT jint JNICALL FN(avPausePlayback)(JNIEnv *env, jclass c)
{
    return call_int(env, "avPausePlayback", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avResumePlayback)(JNIEnv *env, jclass c)
{
    return call_int(env, "avResumePlayback", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(onStopPlayer)(JNIEnv *env, jclass c)
{
    return call_int(env, "onStopPlayer", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avStop)(JNIEnv *env, jclass c)
{
    return call_int(env, "avStop", "()I", NULL);
}

JNIEXPORT void JNICALL FN(avSeekPlayback)(JNIEnv *env, jclass c, jstring changeTime, jlong timeLength)
{
    jvalue v[2];
    v[0].l = changeTime; v[1].j = timeLength;
    call_void(env, "avSeekPlayback", "(" S "J)V", v);
}

JNIEXPORT jint JNICALL FN(avStartLive)(JNIEnv *env, jclass c)
{
    return call_int(env, "avStartLive", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avMountSet)(JNIEnv *env, jclass c, jint ivoInfoMount)
{
    jvalue v[1];
    v[0].i = ivoInfoMount;
    return call_int(env, "avMountSet", "(I)I", v);
}

JNIEXPORT jint JNICALL FN(avSetWifi)(JNIEnv *env, jclass c, jint security, jstring ssid, jstring pswd,
        jstring dns0, jstring dns1)
{
    jvalue v[5];
    v[0].i = security; v[1].l = ssid; v[2].l = pswd; v[3].l = dns0; v[4].l = dns1;
    return call_int(env, "avSetWifi", "(I" S S S S ")I", v);
}

JNIEXPORT jint JNICALL FN(avSendPTZ)(JNIEnv *env, jclass c, jint direction, jint p2pCmdType,
        jint p2pCmdLen, jint tcpCmdLen)
{
    jvalue v[4];
    v[0].i = direction; v[1].i = p2pCmdType; v[2].i = p2pCmdLen; v[3].i = tcpCmdLen;
    return call_int(env, "avSendPTZ", "(IIII)I", v);
}

JNIEXPORT jint JNICALL FN(avNotificationHistory)(JNIEnv *env, jclass c, jint pageIndex,
        jint startDate, jint endDate)
{
    jvalue v[3];
    v[0].i = pageIndex; v[1].i = startDate; v[2].i = endDate;
    return call_int(env, "avNotificationHistory", "(III)I", v);
}

JNIEXPORT jint JNICALL FN(avGetWifiAndSetTimeZone)(JNIEnv *env, jclass c, jstring password, jstring ssid)
{
    jvalue v[2];
    v[0].l = password; v[1].l = ssid;
    return call_int(env, "avGetWifiAndSetTimeZone", "(" S S ")I", v);
}

JNIEXPORT jint JNICALL FN(destroyAllMqtt)(JNIEnv *env, jclass c)
{
    return call_int(env, "destroyAllMqtt", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avSnapshot)(JNIEnv *env, jclass c)
{
    return call_int(env, "avSnapshot", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avScanWifi)(JNIEnv *env, jclass c)
{
    return call_int(env, "avScanWifi", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(avGetPasswdFetch)(JNIEnv *env, jclass c, jstring jsonStr, jlong intervalTime)
{
    jvalue v[2];
    v[0].l = jsonStr; v[1].j = intervalTime;
    return call_int(env, "avGetPasswdFetch", "(" S "J)I", v);
}

JNIEXPORT void JNICALL FN(initGlRender)(JNIEnv *env, jclass c, jstring deviceId, jint width, jint height)
{
    jvalue v[3];
    v[0].l = deviceId; v[1].i = width; v[2].i = height;
    call_void(env, "initGlRender", "(" S "II)V", v);
}

JNIEXPORT void JNICALL FN(step)(JNIEnv *env, jclass c, jfloat zoom_ratio, jfloat dx, jfloat dy)
{
    jvalue v[3];
    v[0].f = zoom_ratio; v[1].f = dx; v[2].f = dy;
    call_void(env, "step", "(FFF)V", v);
}

JNIEXPORT void JNICALL FN(stepGlRender)(JNIEnv *env, jclass c, jstring deviceId, jfloat zoom_ratio,
        jfloat dx, jfloat dy)
{
    jvalue v[4];
    v[0].l = deviceId; v[1].f = zoom_ratio; v[2].f = dx; v[3].f = dy;
    call_void(env, "stepGlRender", "(" S "FFF)V", v);
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass c, jint width, jint height)
{
    jvalue v[2];
    v[0].i = width; v[1].i = height;
    call_void(env, "init", "(II)V", v);
}

/* ---- instance native methods (the NativeAgent object is not needed by the stand-in) ---- */

JNIEXPORT jint JNICALL FN(avInit)(JNIEnv *env, jobject self, jstring DeviceId, jint ulRandomid,
        jstring deviceId, jint status)
{
    jvalue v[4];
    v[0].l = DeviceId; v[1].i = ulRandomid; v[2].l = deviceId; v[3].i = status;
    return call_int(env, "avInit", "(" S "I" S "I)I", v);
}

JNIEXPORT jint JNICALL FN(avConnect)(JNIEnv *env, jobject self, jstring DeviceId, jstring topic)
{
    jvalue v[2];
    v[0].l = DeviceId; v[1].l = topic;
    return call_int(env, "avConnect", "(" S S ")I", v);
}

JNIEXPORT void JNICALL FN(initPlayer)(JNIEnv *env, jobject self)
{
    call_void(env, "initPlayer", "()V", NULL);
}

JNIEXPORT void JNICALL FN(setCallBack)(JNIEnv *env, jobject self)
{
    call_void(env, "setCallBack", "()V", NULL);
}

JNIEXPORT jint JNICALL FN(onStartPlayer)(JNIEnv *env, jobject self)
{
    return call_int(env, "onStartPlayer", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(onStartAudio)(JNIEnv *env, jobject self)
{
    return call_int(env, "onStartAudio", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(onAudioMute)(JNIEnv *env, jobject self, jint status)
{
    jvalue v[1];
    v[0].i = status;
    return call_int(env, "onAudioMute", "(I)I", v);
}

JNIEXPORT jint JNICALL FN(onStartRecordMP4)(JNIEnv *env, jobject self, jstring name)
{
    jvalue v[1];
    v[0].l = name;
    return call_int(env, "onStartRecordMP4", "(" S ")I", v);
}

JNIEXPORT jint JNICALL FN(onStopRecordMP4)(JNIEnv *env, jobject self)
{
    return call_int(env, "onStopRecordMP4", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(onStopAudio)(JNIEnv *env, jobject self)
{
    return call_int(env, "onStopAudio", "()I", NULL);
}

JNIEXPORT jint JNICALL FN(onSnapshot)(JNIEnv *env, jobject self, jstring savePath)
{
    jvalue v[1];
    v[0].l = savePath;
    return call_int(env, "onSnapshot", "(" S ")I", v);
}
