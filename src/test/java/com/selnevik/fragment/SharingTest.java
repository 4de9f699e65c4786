/*
 * Tests sharing cameras with other accounts through the My shares list, the share-user screen for
 * adding or editing a user, and the access-limit screen of one camera. accounts() seeds CloudStub
 * with an owner holding two cameras plus two more users. Shares are either seeded directly with
 * CloudStub.share or made through the screens. Each navigation helper clicks one control and then
 * waits until the expected fragment is current, and resumed where that matters, so calls must
 * follow the screen order My shares, share user, access limits. Results are checked in list rows,
 * dialogs and toasts, and by logging in as the other account and reading its camera list.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.database.Account;
import com.selnevik.ip116plus.fragment.IP116sRealtimeViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cloudstub.CloudStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the share rows decode the users' avatars from files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingTest extends AppTestBase {
	/**
	 * DOOR and GARDEN are camera ids. The screens show the names they get at the cloud, "Door" and
	 * "Garden".
	 */
	private static final String OWNER = "owner@b.com", BOB = "bob@b.com", CAROL = "carol@b.com",
			PW = "secret1", DOOR = "0001c13000000001", GARDEN = "0001c13000000002";

	/** Owner with cameras Door and Garden, Bob and Carol registered. */
	private void accounts() {
		// Every account gets the same password PW, which loginWith uses.
		for (String email : new String[]{OWNER, BOB, CAROL})
			CloudStub.addAccount(email, PW);
		CloudStub.addDevice(OWNER, DOOR, "Door");
		CloudStub.addDevice(OWNER, GARDEN, "Garden");
	}

	private MainActivity loginWith(String email) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(email, PW)).setup().get();
		// Gives the start-up requests time to finish before the test acts.
		runFor(300);
		return main;
	}

	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Drawer → My shares, list fetched. */
	private MySharesFragment openMyShares(MainActivity main) {
		main.findViewById(R.id.ip116_sharecamera_Rbtn).performClick();
		return sharesShown(main);
	}

	private MySharesFragment sharesShown(MainActivity main) {
		// The list counts as fetched only once the progress bar is gone. The fragment and its view
		// are checked first because they exist before the fetch ends.
		waitUntil("my shares loaded", () -> content(main) instanceof MySharesFragment
				&& content(main).getView() != null
				&& content(main).getView().findViewById(R.id.aw1_share_pbar).getVisibility() == View.GONE);
		return (MySharesFragment) content(main);
	}

	/** Texts of a My-shares row: user, camera, date, weekdays, time. */
	private static List<String> row(MySharesFragment msf, int i) {
		ListView lv = (ListView) msf.getView().findViewById(R.id.user_share_lv);
		// Builds a fresh row from the adapter instead of reading laid-out children, so any
		// position can be read whether or not it is on screen.
		View v = lv.getAdapter().getView(i, null, lv);
		List<String> texts = new ArrayList<>();
		// Fixed column order: index 2 is the date, 3 the weekdays and 4 the time.
		for (int id : new int[]{R.id.user_name, R.id.device_name, R.id.device_date, R.id.device_week, R.id.device_time})
			texts.add(((TextView) v.findViewById(id)).getText().toString());
		return texts;
	}

	private static int rows(MySharesFragment msf) {
		return ((ListView) msf.getView().findViewById(R.id.user_share_lv)).getAdapter().getCount();
	}

	private AddFriendFragment openFriend(MainActivity main, MySharesFragment msf, int position) {
		ListView lv = (ListView) msf.getView().findViewById(R.id.user_share_lv);
		// The item click needs a view, and a freshly built row of that position serves.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return friendShown(main);
	}

	private AddFriendFragment friendShown(MainActivity main) {
		waitUntil("share user screen", () -> content(main) instanceof AddFriendFragment && content(main).isResumed());
		return (AddFriendFragment) content(main);
	}

	/** The camera row of the share-user screen named by the camera's name. */
	private static View cameraRow(AddFriendFragment aff, String name) {
		ListView lv = (ListView) aff.getView().findViewById(R.id.selnevik_shares_listView);
		// Searches only the rows currently laid out as children. A camera not among them fails
		// with AssertionError.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.access_icon_tv)).getText().toString()))
				return v;
		}
		throw new AssertionError("no row " + name);
	}

	private static void tick(AddFriendFragment aff, String camera) {
		cameraRow(aff, camera).findViewById(R.id.videosCheckbox2).performClick();
	}

	private static boolean ticked(AddFriendFragment aff, String camera) {
		ImageView box = (ImageView) cameraRow(aff, camera).findViewById(R.id.videosCheckbox2);
		// Tick state is read from the resource the check box's drawable was created from; the "on"
		// icon means ticked.
		return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.selnevik_checkbox_icon_on;
	}

	private static void titleOk(MainActivity main) {
		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
	}

	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or the latest one is closed, so a waitUntil on it
		// keeps polling until the expected dialog shows.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Opens the access screen of a camera row and returns it. */
	private AcessSettingFragment openAccess(MainActivity main, AddFriendFragment aff, String camera) {
		cameraRow(aff, camera).findViewById(R.id.access_itme_set).performClick();
		waitUntil("access screen", () -> content(main) instanceof AcessSettingFragment && content(main).isResumed());
		return (AcessSettingFragment) content(main);
	}

	/** Picks a value on the wheels of the popup just opened and presses its OK. */
	private static void wheels(int... positions) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Wheels are filled left to right, and passing fewer positions leaves the rest as they
		// are.
		int[] ids = {R.id.views_wheel_1, R.id.views_wheel_2, R.id.views_wheel_3};
		for (int i = 0; i < positions.length; i++)
			((WheelView) popup.getContentView().findViewById(ids[i])).setSelection(positions[i]);
		// OK on the popup applies the chosen values to the screen that opened it.
		popup.getContentView().findViewById(R.id.views_wheel_ok).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void myShares_listsEachUserWithAccess_andOpensThem() throws Exception {
		accounts();
		// The weekdays "135" list as Mon.Wed.Fri and the time "0830-1745" as 08:30-17:45, as
		// asserted below.
		CloudStub.share(OWNER, BOB, DOOR, "", "0830-1745", "135");
		CloudStub.share(OWNER, CAROL, GARDEN, "20250101-20251231", "", "");
		CloudStub.addAccount("dave@b.com", PW);
		// A share with empty date, time and weekdays; its date column shows the permanent label.
		CloudStub.share(OWNER, "dave@b.com", DOOR, "", "", "");
		// Bob gives himself an avatar; the owner's list fetches it from the cloud.
		loginWith(BOB);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bob.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// BOB uploads an avatar. The path of his own copy is kept so the owner's later fetched
		// copy can be recognised by its different path.
		SystemUtility.setHeadIcon(Uri.fromFile(png));
		String bobsOwnCopy = Meltazo.getInstance().getCache().getAccountImageURI(BOB);
		runFor(500);

		MainActivity main = loginWith(OWNER);
		MySharesFragment msf = openMyShares(main);
		// Three rows, one per share, in the order they were seeded, with the no-share notice
		// hidden.
		assertEquals(3, rows(msf));
		assertEquals(View.GONE, msf.getView().findViewById(R.id.ip116_no_share).getVisibility());
		List<String> bob = row(msf, 0);
		assertEquals(BOB, bob.get(0));
		assertEquals("Door", bob.get(1));
		assertEquals("Mon.Wed.Fri", bob.get(3));
		assertEquals("08:30-17:45", bob.get(4));
		List<String> carol = row(msf, 1);
		assertEquals("Garden", carol.get(1));
		assertEquals("20250101-20251231", carol.get(2));
		assertEquals(str(R.string.selnevik_left_share_permanent), row(msf, 2).get(2));
		// Once fetched, the owner's copy of BOB's avatar is stored under a new path. The row's
		// image is checked only after that file exists.
		waitUntil("bob's avatar from the cloud", () -> {
			String path = Meltazo.getInstance().getCache().getAccountImageURI(BOB);
			return path != null && !path.equals(bobsOwnCopy) && new File(path).exists();
		});
		ListView lv = (ListView) msf.getView().findViewById(R.id.user_share_lv);
		assertNotNull(((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.profile_image)).getDrawable());

		// A row opens that user in edit mode with the cameras shared to him ticked.
		AddFriendFragment aff = openFriend(main, msf, 0);
		// Opening a row puts the user's address in SHARE_USER; the screen then shows that user
		// with the remove option.
		assertEquals(BOB, Meltazo.SHARE_USER);
		assertEquals(str(R.string.selnevik_left_share_friend), text(main.findViewById(android.R.id.content), R.id.ip116s_title_center_tv));
		assertEquals(BOB, text(aff.getView(), R.id.share_user_tv));
		assertTrue(ticked(aff, "Door"));
		assertFalse(ticked(aff, "Garden"));
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		msf = sharesShown(main);

		// The add icon opens an empty add screen.
		titleOk(main);
		aff = friendShown(main);
		// The add screen starts with SHARE_USER empty, the add field shown and the remove button
		// hidden.
		assertEquals("", Meltazo.SHARE_USER);
		assertEquals(View.VISIBLE, aff.getView().findViewById(R.id.add_friend).getVisibility());
		assertEquals(View.GONE, aff.getView().findViewById(R.id.remove_user).getVisibility());
		assertFalse(ticked(aff, "Door"));
		// A ticked camera stays ticked when the list redraws its rows.
		tick(aff, "Door");
		ListView cams = (ListView) aff.getView().findViewById(R.id.selnevik_shares_listView);
		((BaseAdapter) cams.getAdapter()).notifyDataSetChanged();
		// Lets the list redraw after notifyDataSetChanged; the tick must then still show on the
		// newly built row.
		runFor(200);
		assertTrue(ticked(aff, "Door"));
	}

	// A permanent share without its day field and a weekdays-only share (no time) list and open.
	@Test
	public void sharesWithoutDayOrTime_listAndOpen() {
		accounts();
		// A null weekdays field, unlike an empty one, is also accepted; the row lists with empty
		// weekdays and time columns.
		CloudStub.share(OWNER, BOB, DOOR, "", "", null);
		CloudStub.share(OWNER, CAROL, GARDEN, "", "", "135");
		MainActivity main = loginWith(OWNER);
		MySharesFragment msf = openMyShares(main);
		waitUntil("both listed", () -> rows(msf) == 2);
		assertEquals(Arrays.asList(BOB, "Door", str(R.string.selnevik_left_share_permanent), "", ""), row(msf, 0));
		assertEquals(Arrays.asList(CAROL, "Garden", "", "Mon.Wed.Fri", ""), row(msf, 1));
		// Opens CAROL's share in row 1 down to its access screen for Garden.
		View v = openAccess(main, openFriend(main, msf, 1), "Garden").getView();
		assertTrue(((CheckBox) v.findViewById(R.id.checkbox_wed)).isChecked());
		assertFalse(((CheckBox) v.findViewById(R.id.checkbox_tue)).isChecked());
		// With weekdays but no time at the cloud, the window shows the full day, 00:00-23:59.
		assertEquals("00:00-23:59", text(v, R.id.time_star_tv) + "-" + text(v, R.id.time_end_tv));
	}

	// Access limits of a shared camera: a failed delete is told and the screen stays; the retry, whose add
	// is answered without a body, goes through.
	@Test
	public void accessOfSharedCamera_failureToldThenRetryWithBodilessAnswer() {
		accounts();
		CloudStub.share(OWNER, BOB, DOOR, "", "", "");
		MainActivity main = loginWith(OWNER);
		AcessSettingFragment asf = openAccess(main, openFriend(main, openMyShares(main), 0), "Door");
		asf.getView().findViewById(R.id.ac_time_SwitchBtn).performClick();
		// Turning the limit switch on gives a change to save, and the save is made to fail at
		// delteDevice2 with a 500.
		CloudStub.answer("/api/delteDevice2", 500);
		titleOk(main);
		waitUntil("failure told", () -> str(R.string.selnevik_signup_fail).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the latest dialog is closed and the access screen is still the current
		// content.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(asf, content(main));
		CloudStub.answer("/api/delteDevice2", 0);
		// addDevice2 answers 204 with no body. The save must still count as done and return to the
		// share-user screen.
		CloudStub.answer("/api/addDevice2", 204);
		titleOk(main);
		friendShown(main);
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		MySharesFragment msf = sharesShown(main);
		// Turning the switch on without any further choice saves Monday to Friday.
		waitUntil("weekdays at the cloud", () -> rows(msf) == 1 && "Mon.Tue.Wed.Thu.Fri".equals(row(msf, 0).get(3)));
		// A new share answered the same way ends in success too.
		titleOk(main);
		// The new share to CAROL also goes through addDevice2, which still answers 204.
		shareWith(main, friendShown(main), CAROL, "Carol", "Garden");
		waitUntil("shared", () -> str(R.string.selnevik_left_share_success).equals(dialogText(R.id.login_wifi_others)));
	}

	private static EditText field(AddFriendFragment aff, int id) {
		return (EditText) aff.getView().findViewById(id);
	}

	private static void expectToast(MainActivity main, String toast) {
		// The checks behind titleOk run synchronously, so the toast is read right after the click
		// without waiting.
		titleOk(main);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The add screen filled in with one camera ticked; OK pressed. */
	private static void shareWith(MainActivity main, AddFriendFragment aff, String email, String name, String camera) {
		field(aff, R.id.add_account_et).setText(email);
		field(aff, R.id.add_account_name_et).setText(name);
		tick(aff, camera);
		titleOk(main);
	}

	// The checks in order, the share made, a user already in my list, a 600 answer; the
	// other account sees the camera as shared.
	@Test
	public void shareWithRegisteredUser_checksThenShares_otherAccountSeesIt() {
		accounts();
		MainActivity main = loginWith(OWNER);
		MySharesFragment msf = openMyShares(main);
		// Before any share exists, the no-share notice is shown.
		assertEquals(View.VISIBLE, msf.getView().findViewById(R.id.ip116_no_share).getVisibility());
		titleOk(main);
		AddFriendFragment aff = friendShown(main);
		// Each check fires in turn once the previous one is satisfied: empty address, malformed
		// address, missing name, no camera ticked, then the owner's own address.
		expectToast(main, str(R.string.selnevik_toast_enter_address));
		field(aff, R.id.add_account_et).setText("bob");
		expectToast(main, str(R.string.selnevik_toast_wrong_email));
		field(aff, R.id.add_account_et).setText(BOB);
		expectToast(main, str(R.string.selnevik_toast_remark_username));
		field(aff, R.id.add_account_name_et).setText("Bob");
		expectToast(main, str(R.string.selnevik_toast_select_device));
		tick(aff, "Door");
		field(aff, R.id.add_account_et).setText(OWNER);
		expectToast(main, str(R.string.selnevik_toast_no_yourself));
		field(aff, R.id.add_account_et).setText(BOB);
		titleOk(main);
		waitUntil("shared", () -> str(R.string.selnevik_left_share_success).equals(dialogText(R.id.login_wifi_others)));
		// Cancel on the success dialog returns to My shares.
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_cancel_1).performClick();
		MySharesFragment shares = sharesShown(main);
		// The list shows the name typed on the add screen, not the address, with Door and the
		// permanent date label.
		waitUntil("Bob listed", () -> rows(shares) == 1 && row(shares, 0).subList(0, 3).equals(
				Arrays.asList("Bob", "Door", str(R.string.selnevik_left_share_permanent))));

		// Bob is in my list already.
		titleOk(main);
		aff = friendShown(main);
		shareWith(main, aff, BOB, "Bob", "Door");
		assertEquals(str(R.string.selnevik_left_share_share_already), ShadowToast.getTextOfLatestToast());
		// Door was shared with Carol from elsewhere meanwhile: the cloud answers 600.
		CloudStub.share(OWNER, CAROL, DOOR, "", "", "");
		field(aff, R.id.add_account_et).setText(CAROL);
		titleOk(main);
		waitUntil("600 notice", () -> ("Door:" + str(R.string.selnevik_left_share_people)).equals(dialogText(R.id.login_center)));

		loginWith(BOB);
		// As BOB, the camera list holds Door with a nonzero auth value and the owner's name for
		// it, but no Garden.
		Account door = Meltazo.AccountManager.getAccount(DOOR);
		assertNotNull(door);
		assertNotEquals(0, door.getAuth());
		assertEquals("Door", door.getNickName());
		assertNull(Meltazo.AccountManager.getAccount(GARDEN));
	}

	// An e-mail with no account gets an invitation.
	@Test
	public void inviteUnregisteredUser() {
		accounts();
		MainActivity main = loginWith(OWNER);
		openMyShares(main);
		titleOk(main);
		shareWith(main, friendShown(main), "new@b.com", "Newcomer", "Garden");
		// Waits for the dialog that has the OK button; no invitation is sent before that button is
		// pressed.
		waitUntil("invite dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_ok_1) != null);
		assertFalse(CloudStub.invited("new@b.com"));
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_ok_1).performClick();
		waitUntil("invitation sent", () -> str(R.string.selnevik_left_share_friend_shareemail2).equals(dialogText(R.id.login_wifi_others)));
		assertTrue(CloudStub.invited("new@b.com"));
	}

	// Add one camera, remove one, rename the user, stop sharing; the other account
	// loses the cameras.
	@Test
	public void editShareUser_camerasNameAndStop() {
		accounts();
		CloudStub.share(OWNER, BOB, DOOR, "", "", "");
		MainActivity main = loginWith(OWNER);
		AddFriendFragment aff = openFriend(main, openMyShares(main), 0);
		assertEquals(View.VISIBLE, aff.getView().findViewById(R.id.remove_user).getVisibility());
		// Ticking Garden adds it, and ticking the already ticked Door removes it.
		tick(aff, "Garden");
		assertTrue(ticked(aff, "Garden"));
		tick(aff, "Door");
		assertFalse(ticked(aff, "Door"));
		field(aff, R.id.user_name).setText("Bobby");
		// Gives the screen time to handle the edits before Back is pressed.
		runFor(300);
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		MySharesFragment msf = sharesShown(main);
		// The list then holds one row: the new name with Garden only.
		waitUntil("renamed, Garden only", () -> rows(msf) == 1 && row(msf, 0).subList(0, 2).equals(Arrays.asList("Bobby", "Garden")));

		aff = openFriend(main, msf, 0);
		// Removing the user asks for confirmation. After OK, My shares shows its no-share notice.
		aff.getView().findViewById(R.id.remove_user).performClick();
		assertEquals(str(R.string.selnevik_left_del_share_user), dialogText(R.id.content_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
		MySharesFragment none = sharesShown(main);
		waitUntil("no share", () -> none.getView().findViewById(R.id.ip116_no_share).getVisibility() == View.VISIBLE);

		loginWith(BOB);
		// As BOB, neither camera is listed any more.
		assertNull(Meltazo.AccountManager.getAccount(DOOR));
		assertNull(Meltazo.AccountManager.getAccount(GARDEN));
	}

	/** Back on access limits, the share user and My shares each does its own step; the app stays in front. */
	@Test
	public void backStepsThroughTheSharingScreens() {
		accounts();
		CloudStub.share(OWNER, BOB, DOOR, "", "", "");
		MainActivity main = loginWith(OWNER);
		openAccess(main, openFriend(main, openMyShares(main), 0), "Door");
		// Each Back goes one screen up: access limits to share user, share user to My shares, then
		// My shares to live view. The main screen stays in front and is not finishing.
		main.onBackPressed();
		friendShown(main);
		main.onBackPressed();
		sharesShown(main);
		main.onBackPressed();
		waitUntil("live view", () -> content(main) instanceof IP116sRealtimeViewFragment);
		assertFalse(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	// Sharing with a registered e-mail that holds "+": the share ends in the success dialog and its name is kept.
	@Test
	public void shareWithPlusAddress_succeedsAndKeepsName() {
		accounts();
		CloudStub.addAccount("rhea.quint+cams@example.net", PW);
		MainActivity main = loginWith(OWNER);
		openMyShares(main);
		titleOk(main);
		shareWith(main, friendShown(main), "rhea.quint+cams@example.net", "Rhea", "Garden");
		waitUntil("shared", () -> str(R.string.selnevik_left_share_success).equals(dialogText(R.id.login_wifi_others)));
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_cancel_1).performClick();
		MySharesFragment shares = sharesShown(main);
		// The share is listed under the name typed, with Garden.
		waitUntil("Rhea listed", () -> rows(shares) == 1 && row(shares, 0).subList(0, 2).equals(Arrays.asList("Rhea", "Garden")));
	}

	private static String ymd(Calendar c) {
		// Calendar months are zero-based, hence the +1. The result is yyyyMMdd, so month index 0
		// and day 5 give "…0105".
		return String.format(Locale.US, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	// Access limits of a shared camera: a date range (date wheel) is kept at the cloud and shown again.
	@Test
	public void accessDateRangeOfSharedCamera_keptAndShownAgain() {
		accounts();
		CloudStub.share(OWNER, BOB, DOOR, "", "", "");
		MainActivity main = loginWith(OWNER);
		AddFriendFragment aff = openFriend(main, openMyShares(main), 0);
		AcessSettingFragment asf = openAccess(main, aff, "Door");
		View v = asf.getView();
		// The limit options stay hidden until the switch is turned on, which selects weekdays by
		// default.
		assertEquals(View.GONE, v.findViewById(R.id.ac_time_ly).getVisibility());
		v.findViewById(R.id.ac_time_SwitchBtn).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ac_time_ly).getVisibility());
		assertTrue(((CheckBox) v.findViewById(R.id.by_week_days_checkBox)).isChecked());
		// Choosing the date row swaps the mode from weekdays to a date range.
		v.findViewById(R.id.share_date_rl).performClick();
		assertFalse(((CheckBox) v.findViewById(R.id.by_week_days_checkBox)).isChecked());
		v.findViewById(R.id.date_time_end).performClick();
		wheels(11); // next year, same month and day
		// The range starts today and ends one year on. The list should show both dates in
		// yyyyMMdd, joined by a dash.
		Calendar today = Calendar.getInstance(), end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		String period = ymd(today) + "-" + ymd(end);
		// Saving returns to the share-user screen, and Back from there reloads My shares.
		titleOk(main);
		friendShown(main);
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		MySharesFragment msf = sharesShown(main);
		waitUntil("period at the cloud", () -> rows(msf) == 1 && period.equals(row(msf, 0).get(2)));

		asf = openAccess(main, openFriend(main, msf, 0), "Door");
		v = asf.getView();
		assertTrue(((CompoundButton) v.findViewById(R.id.ac_time_SwitchBtn)).isChecked());
		assertTrue(((CheckBox) v.findViewById(R.id.by_date_checkBox)).isChecked());
		// On reopening, the end date shows as year/month/day without zero padding.
		assertEquals(end.get(Calendar.YEAR) + "/" + (end.get(Calendar.MONTH) + 1) + "/" + end.get(Calendar.DAY_OF_MONTH),
				text(v, R.id.date_end_tv));
	}

	// Access limits for a new friend: the weekdays and daily window (hour wheel) set before the share are
	// sent with it, and outside that window the other account's camera shows the share limit.
	@Test
	public void accessWindowOfNewFriend_sentWithShare_limitsTheOtherAccount() {
		accounts();
		MainActivity main = loginWith(OWNER);
		openMyShares(main);
		titleOk(main);
		AcessSettingFragment asf = openAccess(main, friendShown(main), "Door");
		View v = asf.getView();
		v.findViewById(R.id.ac_time_SwitchBtn).performClick();
		// Ticking Saturday and Sunday adds them to the default Monday to Friday, giving all seven
		// days.
		v.findViewById(R.id.checkbox_sta).performClick();
		v.findViewById(R.id.checkbox_sun).performClick();
		// Places the window away from the current hour. From 12:00 on it is 01:00-02:30; before
		// 12:00 it is 20:00-21:30. BOB's later view therefore always falls outside it.
		int from = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 20; // hours away from now
		v.findViewById(R.id.week_time_star).performClick();
		// The start uses the hour and minute wheels at (from, 0), and the end uses (from + 1, 30).
		wheels(from, 0);
		v.findViewById(R.id.week_time_end).performClick();
		wheels(from + 1, 30);
		String window = String.format(Locale.US, "%02d:00-%02d:30", from, from + 1);
		assertEquals(window, text(v, R.id.time_star_tv) + "-" + text(v, R.id.time_end_tv));
		titleOk(main);
		// Saved again from the same screen, the camera's limits are kept once.
		openAccess(main, friendShown(main), "Door");
		titleOk(main);
		AddFriendFragment aff = friendShown(main);
		// Saving the same camera's limits twice still leaves one pending entry, not two.
		assertEquals(1, Meltazo.getInstance().getForSareUserList().size());
		shareWith(main, aff, BOB, "Bob", "Door");
		waitUntil("shared", () -> str(R.string.selnevik_left_share_success).equals(dialogText(R.id.login_wifi_others)));
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_slow_dialog_cancel_1).performClick();
		MySharesFragment msf = sharesShown(main);
		waitUntil("window listed", () -> rows(msf) == 1 && window.equals(row(msf, 0).get(4)));
		assertEquals("Mon.Tue.Wed.Thu.Fri.Sat.Sun", row(msf, 0).get(3));

		MainActivity bob = loginWith(BOB);
		// BOB's copy of Door must be listed and online before its play button can be tried.
		waitUntil("Door online", () -> Meltazo.AccountManager.getAccount(DOOR) != null
				&& Meltazo.AccountManager.getAccount(DOOR).getOnline() == 1);
		waitUntil("live page", () -> ((ViewGroup) bob.findViewById(R.id.ip116_vvpage)) != null
				&& ((ViewGroup) bob.findViewById(R.id.ip116_vvpage)).getChildCount() > 0);
		((ViewGroup) bob.findViewById(R.id.ip116_vvpage)).getChildAt(0).findViewById(R.id.ip116s_video_play_imgb).performClick();
		// Play outside the window is answered with the share-limit tip.
		assertEquals(str(R.string.ip116_share_limit), dialogText(R.id.tips_tv));
	}
}
