/*
 * Robolectric tests that drive MainActivity's camera pages against a stubbed cloud (CloudStub) and
 * a stubbed MQTT camera side (MqttSide). Each test seeds accounts and devices, builds a signed-in
 * activity and acts on the page on screen through clicks and synthesized touch events. It then
 * checks drawables, visibility, dialogs, fragments and the files written. The helpers chain as
 * setup: loginWith seeds and signs in, cameraOnline brings the own camera online, and playing also
 * starts its stream and waits for frames. The shared controller lets tests change configuration or
 * pause and resume, and the event fields fill only once a test registers itself on the event bus.
 */
package com.selnevik.ip116plus.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.VerticalViewPager;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveViewTest extends AppTestBase {
	static final String OWN = "0001c13000000001", SHARED = "0001c13000000002";
	/**
	 * Set by loginWith, so it is null until a test has logged in. The zoom test changes its
	 * configuration, and the ended-share test pauses and resumes it.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * Holds subscriber exceptions reported by the event bus; endedSharePageGoes asserts that it
	 * stays empty.
	 */
	private final List<Throwable> failed = new ArrayList<>();
	/**
	 * Volatile so that the waitUntil condition reading it sees increments made from event
	 * delivery.
	 */
	private volatile int replies;

	/**
	 * Greenrobot EventBus picks onEvent handlers by their parameter type, so this runs only after
	 * register(this).
	 */
	public void onEvent(SubscriberExceptionEvent e) {
		failed.add(e.throwable);
	}

	/**
	 * Counts every IP116 reply message posted on the bus after registration.
	 */
	public void onEvent(ResponseMessageIP116Event e) {
		replies++;
	}

	/** An own camera, offline at first, and one another account shares (within the period). */
	private void twoCameras(String period) {
		// The sharing account needs its own login before it can own Garden and share it. A period
		// of "" is used by most tests, and a past range by the expired-share test.
		CloudStub.addAccount("o@b.com", "secret2");
		CloudStub.addDevice("a@b.com", OWN, "Door");
		CloudStub.addDevice("o@b.com", SHARED, "Garden");
		CloudStub.share("o@b.com", "a@b.com", SHARED, period, "", "");
		// The own camera starts offline, so a test can see the offline image before cameraOnline
		// switches it.
		MqttSide.camera(OWN).setOnline(false);
	}

	private MainActivity loginWith(boolean cameras, String period) {
		CloudStub.addAccount("a@b.com", "secret1");
		if (cameras) twoCameras(period);
		controller = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup().visible();
		MainActivity main = controller.get();
		if (cameras) waitUntil("first page", () -> page(main) != null && Meltazo.AccountManager.getAccountList().size() == 2);
		else runFor(1000);
		return main;
	}

	/** Logs in with both cameras and plays the own one once it is online. */
	private MainActivity playing() {
		// An empty period gives a share with no limit, so both cameras are usable.
		MainActivity main = loginWith(true, "");
		cameraOnline(main);
		page(main).findViewById(R.id.ip116s_video_play_imgb).performClick();
		// the spinner and the still picture give way to the video (both only after the tap took effect)
		waitUntil("first frame", () -> gone(page(main), R.id.ip116s_video_buffing_pBar) && gone(page(main), R.id.ip116s_live_pic_imgb));
		// The app's live.png still for the own camera must have content, so later steps start from
		// a stream that has delivered frames.
		waitUntil("live.png", () -> new File(SystemUtility.getIP116sSnapshotPath(OWN, "live.png")).length() > 0);
		return main;
	}

	/**
	 * The own camera comes online; it says so again now and then until the app has its channel open.
	 * A page made after the last list update still shows its layout's play image, so the app's own
	 * state of the camera is waited for too (the play and settings taps read it).
	 */
	private static void cameraOnline(MainActivity main) {
		// A one-element array serves as a counter, because a lambda can only capture an
		// effectively final local.
		int[] n = {0};
		waitUntil("play button", () -> {
			// The online message is sent again on polls 1, 41, 81 and so on, in case an earlier
			// one arrived before the app was listening.
			if (n[0]++ % 40 == 0) MqttSide.camera(OWN).setOnline(true);
			return res(page(main), R.id.ip116s_video_play_imgb) == R.drawable.ip116_btn_play_nor
					&& Meltazo.AccountManager.getAccount(OWN) != null && Meltazo.AccountManager.getAccount(OWN).getOnline() == 1;
		});
	}

	/**
	 * Tests treat child 0 as the page on screen; after setCurrentItem(1) it shows Garden. Returns
	 * null while the pager is missing or empty, which lets wait conditions poll before the first
	 * page is built.
	 */
	private static View page(MainActivity main) {
		ViewGroup pager = main.findViewById(R.id.ip116_vvpage);
		return pager == null || pager.getChildCount() == 0 ? null : pager.getChildAt(0);
	}

	private static VerticalViewPager pager(MainActivity main) {
		return main.findViewById(R.id.ip116_vvpage);
	}

	/**
	 * Gives the drawable resource the image was inflated from, read through the Robolectric
	 * shadow, or 0 when there is no drawable. Tests compare the result with R.drawable ids.
	 */
	private static int res(View page, int id) {
		ImageView image = page.findViewById(id);
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only GONE counts as gone here; INVISIBLE does not.
	 */
	private static boolean gone(View page, int id) {
		return page.findViewById(id).getVisibility() == View.GONE;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * listFiles returns null for a missing folder, so an empty array keeps the length checks at 0
	 * before anything is written.
	 */
	private static File[] files(String folder, String prefix, String ext) {
		File[] found = new File(folder).listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(ext));
		return found == null ? new File[0] : found;
	}

	/**
	 * The floats come in x,y pairs, one pair per pointer with ids from 0. For example,
	 * (100,100,200,100) gives two pointers, and a trailing odd value is dropped.
	 */
	private static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times, meta and button state, device, edge flags, source and flags are
		// all 0; the x and y precision is 1.
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	// a page per camera with name, preview and online state; pull down fetches the list again
	@Test
	public void pagesShowCamerasAndFollowTheirState() {
		MainActivity main = loginWith(true, "");
		assertEquals("Door", text(page(main), R.id.ip116_live_name_tv));
		assertFalse(gone(page(main), R.id.ip116_live_priv_sbtn));
		pager(main).setCurrentItem(1);
		assertEquals("Garden", text(page(main), R.id.ip116_live_name_tv));
		// Garden is a shared camera, so its page has no privacy switch.
		assertTrue(gone(page(main), R.id.ip116_live_priv_sbtn)); // shared: no privacy switch
		pager(main).setCurrentItem(0); // the page shown gets its camera's state
		assertEquals(R.drawable.ip116_offline_pic, res(page(main), R.id.ip116s_video_play_imgb));
		cameraOnline(main);

		// A fetch replaces the account object, so the != check below tells that a new list has
		// arrived.
		Object before = Meltazo.AccountManager.getAccount(OWN);
		View pull = main.findViewById(R.id.pull_to_refresh);
		// Drags 700 px down in two moves and then releases, as a pull-to-refresh gesture.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 400);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 800);
		touch(pull, MotionEvent.ACTION_UP, 100, 800);
		// The loading text shows right after the release and goes once the new list has arrived.
		assertTrue(hasText(main, main.getString(R.string.views_loading)));
		waitUntil("list fetched again", () -> Meltazo.AccountManager.getAccount(OWN) != before);
		assertFalse(hasText(main, main.getString(R.string.views_loading)));
		assertEquals(R.drawable.ip116_btn_play_nor, res(page(main), R.id.ip116s_video_play_imgb));
	}

	private static boolean hasText(MainActivity main, String s) {
		return hasText(main.getWindow().getDecorView(), s);
	}

	/**
	 * The search stops at any view that is not VISIBLE, so text inside a hidden parent is not
	 * found. Matches need the exact full text.
	 */
	private static boolean hasText(View v, String s) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
		return false;
	}

	// play, sound, hold to talk, stop on swipe and on leaving
	@Test
	public void playsTalksAndStops() {
		MainActivity main = playing();
		View page = page(main);
		assertFalse(gone(page, R.id.ip116s_video_fullvideo_rlt));
		assertFalse(gone(page, R.id.ip116_live_botoom_rlt));

		// Each tap toggles the sound: the first turns it on and the second turns it back off.
		page.findViewById(R.id.ip116s_video_audio_imgv).performClick();
		assertEquals(R.drawable.ip116_btn_sound_on, res(page, R.id.ip116s_video_audio_imgv));
		page.findViewById(R.id.ip116s_video_audio_imgv).performClick();
		assertEquals(R.drawable.ip116_btn_sound_off, res(page, R.id.ip116s_video_audio_imgv));

		View mic = page.findViewById(R.id.ip116s_video_mic_imgv);
		// Holding the mic first shows the hold-to-talk hint; after 900 ms of run time a talk
		// spinner takes its place.
		touch(mic, MotionEvent.ACTION_DOWN, 5, 5);
		assertFalse(gone(page, R.id.ip116_hold_to_talk_tv));
		assertEquals(R.drawable.ip116_btn_mic_pre, res(page, R.id.ip116s_video_mic_imgv));
		runFor(900);
		assertTrue(gone(page, R.id.ip116_hold_to_talk_tv));
		assertFalse(gone(page, R.id.ip116s_talk_loading));
		// Releasing ends the talk. Sound is left on even though it was off before the press.
		touch(mic, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(R.drawable.ip116_btn_mic_nor, res(page, R.id.ip116s_video_mic_imgv));
		assertEquals(R.drawable.ip116_btn_sound_on, res(page, R.id.ip116s_video_audio_imgv));
		assertTrue(gone(page, R.id.ip116s_talk_loading));

		// Swiping away and back stops the stream, so the still-picture layout returns in place of
		// the video.
		pager(main).setCurrentItem(1);
		pager(main).setCurrentItem(0);
		assertTrue(gone(page(main), R.id.ip116s_video_fullvideo_rlt));
		assertFalse(gone(page(main), R.id.ip116s_video_pic_rlt));
		// stopped: the page follows the camera again
		MqttSide.camera(OWN).setOnline(false);
		waitUntil("offline image", () -> res(page(main), R.id.ip116s_video_play_imgb) == R.drawable.ip116_offline_pic);
	}

	// snapshot and clip files (no privacy while recording), then seen in the album
	@Test
	public void snapshotAndRecordReachTheAlbum() {
		MainActivity main = playing();
		View page = page(main);
		String pictures = SystemUtility.getIP116sSnapshotPath(OWN), clips = SystemUtility.getIP116sRecordPath(OWN);
		// One tap gives exactly one png whose name starts with the snapshot prefix.
		page.findViewById(R.id.ip116s_video_snapshot_imgv).performClick();
		waitUntil("snapshot file", () -> files(pictures, SystemUtility.PIC_FILE_NAME, ".png").length == 1);

		page.findViewById(R.id.ip116s_video_record_imgv).performClick();
		assertFalse(gone(page, R.id.ip116s_video_rec_rlt));
		assertEquals(R.drawable.ip116_btn_video_pre, res(page, R.id.ip116s_video_record_imgv));
		CompoundButton priv = page.findViewById(R.id.ip116_live_priv_sbtn);
		// Turning privacy on while recording is refused: the switch stays off and a dialog shows
		// the live-mode text.
		priv.performClick(); // no privacy while recording
		assertFalse(priv.isChecked());
		assertEquals(main.getString(R.string.ip116_live_mode),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// The timer reads mm:ss, so "00:04" means the clip has been recording for four seconds.
		waitUntil("timer at 4 s", () -> "00:04".equals(text(page, R.id.ip116s_video_rectiming_tv)));
		page.findViewById(R.id.ip116s_video_record_imgv).performClick();
		assertTrue(gone(page, R.id.ip116s_video_rec_rlt));
		// The camera's privacy value is still "0", so the refused tap never reached it.
		assertEquals("0", MqttSide.camera(OWN).get("priv_mode"));
		// A finished recording leaves a png thumbnail next to an mp4 of more than 1 KB.
		assertEquals(1, files(clips, SystemUtility.VIDEO_FILE_NAME, ".png").length);
		File[] mp4 = files(clips, SystemUtility.VIDEO_FILE_NAME, ".mp4");
		assertEquals(1, mp4.length);
		assertTrue(mp4[0].length() > 1024);

		main.findViewById(R.id.ip116_myalbums_Rbtn).performClick(); // two cameras: the list
		waitUntil("album list", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sAlbumListFragment);
		android.widget.ListView list = main.findViewById(R.id.ip116_notificationlist_lv);
		// Position 0 opens the own camera's album. Its labels then carry counts of one picture and
		// one video.
		list.performItemClick(null, 0, 0);
		waitUntil("album counts", () -> hasText(main, main.getString(R.string.ip116_archive_pictores) + " (1)")
				&& hasText(main, main.getString(R.string.ip116_album_videos) + " (1)"));
	}

	// privacy through the camera, also when another phone turns it on
	@Test
	public void privacyModeGoesThroughTheCamera() {
		MainActivity main = playing();
		View page = page(main);
		CompoundButton priv = page.findViewById(R.id.ip116_live_priv_sbtn);
		// The first tap asks for confirmation; Cancel leaves the switch off.
		priv.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.prv_dialog_cancel).performClick();
		assertFalse(priv.isChecked());

		priv.performClick();
		// After OK the play button is locked for two seconds while the camera switches.
		ShadowDialog.getLatestDialog().findViewById(R.id.prv_dialog_ok).performClick();
		assertFalse(page.findViewById(R.id.ip116s_video_play_imgb).isClickable()); // 2 s
		waitUntil("camera in privacy", () -> "1".equals(MqttSide.camera(OWN).get("priv_mode")));
		waitUntil("hint", () -> !gone(page, R.id.ip116s_video_hint_tv));
		// The camera's date_format value picks the pattern by index. For example, "1" selects
		// MM/dd/yyyy HH:mm:ss.
		SimpleDateFormat f = new SimpleDateFormat(new String[]{"yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
				"dd/MM/yyyy HH:mm:ss"}[Integer.parseInt(MqttSide.camera(OWN).get("date_format"))]);
		f.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		// priv_on_sec holds seconds, so it is scaled to milliseconds and shown in GMT+0. For
		// example, 86400 with format 0 gives 1970/01/02 00:00:00.
		String since = f.format(new Date(Long.parseLong(MqttSide.camera(OWN).get("priv_on_sec")) * 1000));
		assertEquals(main.getString(R.string.ip116_live_camera_hint) + "\n" + since, text(page, R.id.ip116s_video_hint_tv));
		assertTrue(gone(page, R.id.ip116_live_botoom_rlt));
		assertFalse(page.findViewById(R.id.ip116s_video_snapshot_imgv).isClickable());
		assertFalse(page.findViewById(R.id.ip116s_video_mic_imgv).isEnabled());
		// 2100 ms runs past the two-second lock, so play becomes clickable again.
		runFor(2100);
		assertTrue(page.findViewById(R.id.ip116s_video_play_imgb).isClickable());

		// Turning privacy off asks nothing: no dialog is answered before the camera reports "0".
		priv.performClick();
		waitUntil("camera out of privacy", () -> "0".equals(MqttSide.camera(OWN).get("priv_mode")));
		waitUntil("controls back", () -> page.findViewById(R.id.ip116s_video_snapshot_imgv).isClickable());
		assertTrue(gone(page, R.id.ip116s_video_hint_tv));
		assertFalse(gone(page, R.id.ip116_live_botoom_rlt));

		// another phone turns it on: the page follows without asking here
		Dialog last = ShadowDialog.getLatestDialog();
		// The camera's own MQTT topic carries a privacy-on state, as if another phone had set it.
		MqttSide.publish("00s/01/x/300/" + OWN + "/post/111", "{\"action\":\"priv_mode\",\"state\":1}");
		waitUntil("hint again", () -> !gone(page, R.id.ip116s_video_hint_tv));
		assertTrue(priv.isChecked());
		// Passes if no new dialog appeared, or if the latest one is not showing.
		assertTrue(ShadowDialog.getLatestDialog() == last || !ShadowDialog.getLatestDialog().isShowing());
	}

	// pinch zoom with its label, double tap back to 1x; landscape is full screen
	@Test
	public void zoomsAndGoesFullScreen() {
		MainActivity main = playing();
		View video = page(main).findViewById(R.id.ip116s_video_fullvideo_rlt);
		// The first finger goes down at (100,100), and the second joins as pointer index 1, 100 px
		// away.
		touch(video, MotionEvent.ACTION_DOWN, 100, 100);
		touch(video, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// Ten moves spread the second finger from 210 to 300, so the fingers end 200 px apart.
		for (int k = 1; k <= 10; k++) touch(video, MotionEvent.ACTION_MOVE, 100, 100, 200 + 10 * k, 100);
		touch(video, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
		assertEquals("1.2x", text(page(main), R.id.ip116s_video_scale_tv));
		assertFalse(gone(page(main), R.id.ip116s_video_scale_tv));
		// After the pinch ends, another quick down and up makes the double tap that resets the
		// zoom to 1x and hides the label.
		touch(video, MotionEvent.ACTION_UP, 100, 100);
		touch(video, MotionEvent.ACTION_DOWN, 100, 100);
		touch(video, MotionEvent.ACTION_UP, 100, 100);
		assertEquals("1x", text(page(main), R.id.ip116s_video_scale_tv));
		assertTrue(gone(page(main), R.id.ip116s_video_scale_tv));

		// The qualifier makes landscape resources resolve. The copied configuration with its
		// orientation set is then passed through the controller, so the activity handles it as a
		// rotation.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(main.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertEquals(View.GONE, main.findViewById(R.id.include_main_title).getVisibility());
		assertTrue(gone(page(main), R.id.ip116_live_top_rlt));
		// In landscape the video container is as wide as the display.
		assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(),
				page(main).findViewById(R.id.ip116s_video_rlt).getLayoutParams().width);
		touch(video, MotionEvent.ACTION_DOWN, 100, 100); // a tap hides the control bar
		touch(video, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(gone(page(main), R.id.ip116_live_botoom_rlt));
	}

	// the settings icon opens the own or the shared camera's settings
	@Test
	public void settingsIconOpensOwnOrSharedSettings() {
		MainActivity main = loginWith(true, "");
		cameraOnline(main);
		page(main).findViewById(R.id.ip116s_video_set_imgv).performClick();
		waitUntil("own settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sSettingFragment);
		// Back returns to the live-view fragment, whose page is rebuilt, so the wait also needs a
		// page before the swipe.
		main.onBackPressed();
		waitUntil("live view", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sRealtimeViewFragment
				&& page(main) != null);
		pager(main).setCurrentItem(1);
		page(main).findViewById(R.id.ip116s_video_set_imgv).performClick();
		waitUntil("shared settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sSettingShareFragment);
	}

	// an expired share: the share-limit dialog instead of the video
	@Test
	public void expiredShareShowsLimit() {
		// The share period lies in the past, so the share has already ended.
		MainActivity main = loginWith(true, "20000101-20000102");
		pager(main).setCurrentItem(1);
		// The share limit should show for a camera that is online, so the test waits for that
		// state before tapping play.
		waitUntil("shared camera online", () -> Meltazo.AccountManager.getAccount(SHARED).getOnline() == 1);
		page(main).findViewById(R.id.ip116s_video_play_imgb).performClick();
		Dialog limit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.ip116_share_limit), ((TextView) limit.findViewById(R.id.tips_tv)).getText().toString());
		assertTrue(gone(page(main), R.id.ip116s_video_fullvideo_rlt));
	}

	// empty panel opens the wizard; title opens the drawer; Back twice leaves
	@Test
	public void emptyPanelTitleAndDoubleBack() {
		MainActivity main = loginWith(false, "");
		View add = main.findViewById(R.id.ip116_camera_add_imgv);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ip116_no_camera_add_llt).getVisibility());
		add.performClick();
		// The add icon of the empty panel starts the Wi-Fi setup activity.
		assertEquals(P70ApWifiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		DrawerLayout drawer = main.findViewById(R.id.mainView);
		waitUntil("drawer open", () -> {
			drawer.computeScroll(); // the frames of its slide
			return drawer.isDrawerOpen(GravityCompat.START);
		});

		// the rule counts from 0; a phone has been up longer than its 2 s, Robolectric's clock starts at 0.1 s
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		main.onBackPressed();
		// The first Back only shows a toast; the second, within the rule's time, finishes the
		// activity.
		assertEquals(main.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// the share of the page shown ends elsewhere; back here the pages follow the shorter list
	@Test
	public void endedSharePageGoes() throws Exception {
		MainActivity main = loginWith(true, "");
		cameraOnline(main);
		pager(main).setCurrentItem(1);
		assertEquals("Garden", text(page(main), R.id.ip116_live_name_tv));
		// Opening the URL makes the stub end the share on the cloud side, outside the app.
		new URL(SystemUtility.delteDevice2("a@b.com", SHARED)).openStream().close();
		// Pause and resume bring the app back to the foreground, and the wait shows it has fetched
		// the shorter list.
		controller.pause().resume();
		waitUntil("one camera", () -> Meltazo.AccountManager.getAccountList().size() == 1);
		runFor(300);
		assertEquals("Door", text(page(main), R.id.ip116_live_name_tv));
		// Registering from here on catches any subscriber exception while the remaining page
		// handles a camera reply.
		EventBusFactory.getInstance().register(this);
		MqttSide.camera(OWN).setOnline(true); // a reply of the camera now shown
		waitUntil("its reply", () -> replies > 0);
		runFor(300);
		// Comparing with an empty list puts any recorded throwables into the failure message.
		assertEquals(new ArrayList<Throwable>(), failed);
	}

	// a recording running when the stream stops on a swipe ends with it
	@Test
	public void recordingEndsWithItsStream() throws Exception {
		MainActivity main = playing();
		page(main).findViewById(R.id.ip116s_video_record_imgv).performClick();
		pager(main).setCurrentItem(1);
		// The recording started above is the only mp4 written for the own camera.
		File clip = files(SystemUtility.getIP116sRecordPath(OWN), SystemUtility.VIDEO_FILE_NAME, ".mp4")[0];
		long size = clip.length();
		// A real 600 ms sleep with an unchanged size shows that writing stopped when the swipe
		// ended the stream.
		Thread.sleep(600);
		assertEquals(size, clip.length());
		pager(main).setCurrentItem(0);
		page(main).findViewById(R.id.ip116s_video_play_imgb).performClick();
		waitUntil("playing again", () -> gone(page(main), R.id.ip116s_video_buffing_pBar));
		page(main).findViewById(R.id.ip116s_video_record_imgv).performClick(); // a new recording
		assertFalse(gone(page(main), R.id.ip116s_video_rec_rlt));
		assertEquals(R.drawable.ip116_btn_video_pre, res(page(main), R.id.ip116s_video_record_imgv));
	}
}
