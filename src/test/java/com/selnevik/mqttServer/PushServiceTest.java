/*
 * Checks the push side of the app end to end: camera and user channels, alarms, GCM-style pushes,
 * commands and their replies. The test object registers itself on the app's event bus in login(),
 * then collects the domain of each channel that reports connected and every camera reply. login()
 * returns only once the channel named by the account email is connected. The tests then change
 * devices on the CloudStub side or publish through MqttSide, and poll with waitUntil until
 * Meltazo.AccountManager's list, the notification manager, the dialogs or the memory cache reflect
 * the change. The tests that deliver push broadcasts never sign in.
 */
package com.selnevik.mqttServer;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.BcpMessage;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SendMessage;
import com.selnevik.utils.EventBusFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service: camera channels, the user channel, alarms and pushes, commands and replies. */
public class PushServiceTest extends AppTestBase {
    private static final String EMAIL = "a@b.com", CAM = "0001c13000000001", CAM2 = "0001c13000000002";

    /**
     * Both collections are concurrent because EventBus 2.4 calls onEvent on the posting thread,
     * which need not be the test thread.
     */
    private final Set<String> connected = ConcurrentHashMap.newKeySet();
    private final List<ResponseMessageIP116Event> replies = new CopyOnWriteArrayList<>();

    /**
     * EventBus 2.4 finds this handler by the name onEvent once register(this) runs in login().
     * String.valueOf turns a null domain into "null" rather than failing.
     */
    public void onEvent(OnConnectCallbackDIB event) {
        connected.add(String.valueOf(event.getDomain()));
    }

    public void onEvent(ResponseMessageIP116Event event) {
        replies.add(event);
    }

    /** Logs in through LoginActivity; returns the MainActivity intent once the list is fetched. */
    private Intent login() {
        // Registering before signIn keeps the user channel's connect event from slipping past. The
        // base class's @After empties the bus's subscriber maps, so this registration does not
        // outlive the test.
        EventBusFactory.getInstance().register(this);
        Intent main = signIn(EMAIL, "secret1");
        waitUntil("user channel", () -> connected.contains(EMAIL));
        return main;
    }

    /** Opens the camera main screen with that intent (its live view loads the shutter sound). */
    private static void openMain(Intent intent) {
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Account camera(String id) {
        return Meltazo.AccountManager.getAccount(id);
    }

    private static boolean online(String id) {
        return camera(id) != null && camera(id).getOnline() == 1;
    }

    private static Notification alarmNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Alarm notifications are looked up by the id R.string.app_name, and the result is null
        // while none has been posted.
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The latest dialog, when it is the "signed in on another phone" warning. */
    private static boolean userLoginWarning() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The warning is told apart from other dialogs by a visible user_login_name view.
        return d != null && d.isShowing() && d.findViewById(R.id.user_login_name) != null
                && d.findViewById(R.id.user_login_name).getVisibility() == View.VISIBLE;
    }

    @Test
    public void camerasComeOnlineAndDevadFetchesTheListAgain() {
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice(EMAIL, CAM, "Door");
        login();
        waitUntil("camera online", () -> online(CAM));

        // The device is added while the account is signed in. The test waits for the added camera
        // to appear online with its cloud nickname, and for the first camera to stay online.
        CloudStub.addDevice(EMAIL, CAM2, "Garage");
        waitUntil("added camera online", () -> online(CAM2));
        assertEquals("Garage", camera(CAM2).getNickName());
        assertEquals(2, Meltazo.AccountManager.getAccountList().size());
        assertTrue(online(CAM));
    }

    @Test
    public void alarmInBackgroundNotifiesAndOpensMainForThatCamera() {
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice(EMAIL, CAM, "Door");
        login();
        waitUntil("camera online", () -> online(CAM));
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        // A process list with the app's only process at IMPORTANCE_CACHED makes the app look as if
        // it is in the background. The alarm is then expected as a notification rather than the
        // dialog it shows in front.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));

        MqttSide.camera(CAM).raiseAlarm();
        waitUntil("alarm notification", () -> alarmNotification() != null);
        Notification n = alarmNotification();
        assertEquals("Activity detected by [Door] at", title(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAM, open.getStringExtra("notificationGid"));

        // Opening MainActivity with the notification's intent makes the camera named in
        // notificationGid the cached current device.
        openMain(open);
        assertEquals(CAM, Meltazo.getInstance().getCache().getIP116DeviceId());
    }

    /** An alarm push of CAM, delivered as push delivery sends it (an ordered broadcast). */
    private static void push() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("gcm.notification.deviceID", CAM);
        push.putExtra("gcm.notification.deviceAlias", "Door");
        push.putExtra("gcm.notification.itemEvent", "A1");
        // A timestamp of 1700000000 seconds with offset "+00:00" and dst "0" leaves 80000 seconds
        // past midnight, which is 22:13:20, the time the notification text is checked against.
        push.putExtra("gcm.notification.timeStamp", "1700000000");
        push.putExtra("gcm.notification.timeZone", "+00:00");
        push.putExtra("gcm.notification.dst", "0");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
    }

    @Test
    public void gcmPushWithoutCachedPasswordIsDroppedAndReleasesWakeLock() {
        // No password is cached and nobody signs in. The push must be dropped without a
        // notification, yet the wake lock taken for it must end up released.
        push();
        waitUntil("push handled", () -> ShadowPowerManager.getLatestWakeLock() != null
                && !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(alarmNotification());
    }

    @Test
    public void gcmPushWithAppClosedNotifiesWithChosenTone() {
        // With a password and device id cached and ring tone "4" chosen, the push is notified with
        // the warningalarm sound. Its tap opens LoginActivity, because no session is running.
        Meltazo.getInstance().getCache().setPassword("secret1");
        Meltazo.getInstance().getCache().setIP116DeviceId(CAM);
        Meltazo.getInstance().getCache().setPusMsgAW1Ringtone("4");
        push();
        waitUntil("push notification", () -> alarmNotification() != null);
        Notification n = alarmNotification();
        assertEquals("Activity detected by [Door] at", title(n));
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("22:13:20"));
        assertEquals("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + R.raw.warningalarm, String.valueOf(n.sound));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAM, open.getStringExtra("notificationGid"));
    }

    @Test
    public void commandReachesCameraAndItsReplyIsCached() {
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice(EMAIL, CAM, "Door");
        login();
        waitUntil("camera online", () -> online(CAM));
        // The reply is awaited for the current device, so CAM is made the cached current device
        // before the command is sent.
        Meltazo.getInstance().getCache().setIP116DeviceId(CAM);

        Bundle params = new Bundle();
        params.putString("action", "priv_mode");
        params.putInt("state", 1);
        // The command is built from the camera's client id, its device id and the bundle {action:
        // priv_mode, state: 1}.
        EventBusFactory.postEvent(new SendMessage(CAM,
                BcpMessage.buildActionMessage_H(camera(CAM).getClientId(), CAM, params)));
        waitUntil("reply for the current camera", () -> replies.stream()
                .anyMatch(r -> CAM.equals(r.getDeviceId()) && r.getMsg().contains("priv_mode")));
        // The reply lands in the memory cache under the device id plus the reply key, and the
        // camera side reports the same state.
        assertEquals("1", Meltazo.getInstance().getMemoryCache().get(CAM + "priv_mode"));
        assertEquals("1", MqttSide.camera(CAM).get("priv_mode"));
    }

    @Test
    public void deviceListKeepsCameraIdsOnlyAndIsClearedOn467() {
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice(EMAIL, CAM, "Door");
        // An id that does not start like the camera ids is left out of the account list, so only
        // CAM is kept and the list size is 1.
        CloudStub.addDevice(EMAIL, "abcd000000000001", "Plug");
        login();
        waitUntil("camera online", () -> online(CAM));
        assertNull(camera("abcd000000000001"));
        assertEquals(1, Meltazo.AccountManager.getAccountList().size());

        // The list is asked for a user the cloud does not know: status 467.
        Meltazo.getInstance().getCache().setUsername("gone@b.com");
        EventBusFactory.postEvent(new GetDeviceList(RuntimeEnvironment.getApplication(), "gone@b.com", "secret1"));
        waitUntil("list cleared", () -> Meltazo.AccountManager.getAccountList().isEmpty());
    }

    @Test
    public void userTopicWarnsOfLoginElsewhereAndRefetchesOnDevadDevmv() throws Exception {
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice(EMAIL, CAM, "Door");
        Intent main = login();
        openMain(main);
        waitUntil("camera online", () -> online(CAM));

        // This install's own login: no warning (the devad after it shows it was handled).
        MqttSide.publish(PushMsgService.USER_TOPIC + EMAIL, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\""
                + SystemUtility.getMyUUID() + "\",\"userEmail\":\"" + EMAIL + "\"}}");
        // A second camera added on the cloud side makes the app fetch the list again, and its
        // arrival proves that the list was fetched.
        CloudStub.addDevice(EMAIL, CAM2, "Garage");
        waitUntil("devad refetch", () -> camera(CAM2) != null);
        assertFalse(userLoginWarning());

        CloudStub.loginElsewhere(EMAIL);
        waitUntil("login warning", PushServiceTest::userLoginWarning);

        // Another owner takes the camera over: devmv, and it leaves the list.
        CloudStub.addAccount("c@d.com", "other1");
        CloudStub.addDevice("c@d.com", CAM, "Theirs");
        waitUntil("devmv refetch", () -> camera(CAM) == null);
        assertTrue(camera(CAM2) != null);
    }
}
