package com.selnevik.ip116plus.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.gridimage.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends AppTestBase {
	/**
	 * OWN belongs to the signed-in account; SHARED belongs to the other account and is shared to
	 * it.
	 */
	static final String OWN = "0001c13000000001", SHARED = "0001c13000000002";
	/**
	 * Kept so albumAfterARestore can recreate the activity and build a new one.
	 */
	private ActivityController<MainActivity> controller;

	/** Two cameras (the own one offline at first, one shared), three snapshots and two clips of the own one. */
	private MainActivity loginWith() {
		CloudStub.addAccount("a@b.com", "secret1");
		CloudStub.addAccount("o@b.com", "secret2");
		CloudStub.addDevice("a@b.com", OWN, "Door");
		CloudStub.addDevice("o@b.com", SHARED, "Garden");
		CloudStub.share("o@b.com", "a@b.com", SHARED, "", "", "");
		MqttSide.camera(OWN).setOnline(false);
		String pictures = SystemUtility.getIP116sSnapshotPath(OWN), clips = SystemUtility.getIP116sRecordPath(OWN);
		NativeAgent agent = NativeAgent.getInstance();
		// Timestamps are written out of order, so the newest-first checks in the tests mean
		// something.
		for (String t : new String[]{"20240101_101010", "20240301_090909", "20240201_000000"})
			agent.snapshot(pictures, SystemUtility.PIC_FILE_NAME + t + ".png");
		for (String t : new String[]{"20240201_120000", "20240101_080000"}) {
			// Each clip gets a png thumbnail and an mp4 from startSave and stopSave; the delete
			// test checks both go.
			agent.snapshot(clips, SystemUtility.VIDEO_FILE_NAME + t + ".png");
			agent.startSave(clips, SystemUtility.VIDEO_FILE_NAME + t + ".mp4");
			agent.stopSave();
		}
		// The controller is kept so albumAfterARestore can recreate this activity.
		controller = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup();
		MainActivity main = controller.get();
		waitUntil("cameras", () -> Meltazo.AccountManager.getAccountList().size() == 2);
		return main;
	}

	/** Drawer → Albums → the camera list → the own camera's album (once it is online). */
	private MainActivity openAlbum() {
		MainActivity main = loginWith();
		main.findViewById(R.id.ip116_myalbums_Rbtn).performClick();
		waitUntil("album list", () -> shown(main) instanceof IP116sAlbumListFragment);
		ListView list = main.findViewById(R.id.ip116_notificationlist_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Door", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notifi_name_tv)).getText().toString());
		list.performItemClick(null, 0, 0); // offline: stays
		runFor(300);
		assertTrue(shown(main) instanceof IP116sAlbumListFragment);
		// A one-element array, because the lambda cannot assign a local variable.
		int[] n = {0};
		waitUntil("online", () -> { // says so again now and then until the app has its channel open
			// Fires on checks 0, 40, 80 and so on.
			if (n[0]++ % 40 == 0) MqttSide.camera(OWN).setOnline(true);
			return Meltazo.AccountManager.getAccount(OWN).getOnline() == 1;
		});
		list.performItemClick(null, 0, 0);
		// The album counts as open only once the videos tab label shows the two clips.
		waitUntil("album", () -> shown(main) instanceof IP116sAlbumFragment
				&& text(main, R.id.album_videos_tv).equals(main.getString(R.string.ip116_album_videos) + " (2)"));
		return main;
	}

	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Searches the activity's fragment manager and fails the test when no fragment of that type is
	 * there.
	 */
	private static <T> T page(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static GridView grid(Fragment f) {
		return f.getView().findViewById(R.id.gridView);
	}

	private static View cell(GridView grid, int i) {
		// Builds a fresh row from the adapter with no view to reuse, instead of reading an
		// on-screen child.
		return grid.getAdapter().getView(i, null, grid);
	}

	private static String cellText(GridView grid, int i) {
		return ((TextView) cell(grid, i).findViewById(R.id.views_album_text)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static Intent chosen(MainActivity main) {
		// Asserts that the next started activity is a chooser and returns the intent wrapped in
		// its EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	// list → album, tabs, pictures newest first, full screen, back
	@Test
	public void picksAlbumSwitchesTabsAndViewsPictures() {
		MainActivity main = openAlbum();
		ViewPager tabs = main.findViewById(R.id.viewpager);
		// The pictures tab moves the pager to item 1 and colours that tab as selected.
		main.findViewById(R.id.album_pictures_ly).performClick();
		assertEquals(1, tabs.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.ip116_album_select),
				((ColorDrawable) main.findViewById(R.id.album_pictures_ly).getBackground()).getColor());
		IP116sAlbumPictureFragment pictures = page(main, IP116sAlbumPictureFragment.class);
		waitUntil("pictures", () -> text(main, R.id.album_pictures_tv).equals(main.getString(R.string.ip116_archive_pictores) + " (3)"));
		GridView grid = grid(pictures);
		// Pictures are listed newest first: March, February, January.
		assertEquals("2024/3/01 9:09:09", cellText(grid, 0));
		assertEquals("2024/2/01 00:00:00", cellText(grid, 1));
		assertEquals("2024/1/01 10:10:10", cellText(grid, 2));

		// Tapping the second picture opens the pager at "2/3"; the indicator counts from 1.
		cell(grid, 1).performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.views_image_indicator)).getText().toString());
		((ViewPager) viewer.findViewById(R.id.views_image_pager)).setCurrentItem(2);
		assertEquals("3/3", ((TextView) viewer.findViewById(R.id.views_image_indicator)).getText().toString());

		tabs.setCurrentItem(0); // swipe back to Videos
		assertEquals(main.getResources().getColor(R.color.ip116_album_select),
				((ColorDrawable) main.findViewById(R.id.album_videos_ly).getBackground()).getColor());
		// The title's left button returns to the camera list, and BACK from there goes to live
		// view.
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		waitUntil("camera list again", () -> shown(main) instanceof IP116sAlbumListFragment);
		main.onBackPressed();
		waitUntil("live view", () -> shown(main) instanceof IP116sRealtimeViewFragment);
	}

	// select one or all pictures, share them, delete after the confirm
	@Test
	public void selectsSharesAndDeletesPictures() {
		MainActivity main = openAlbum();
		main.findViewById(R.id.album_pictures_ly).performClick();
		IP116sAlbumPictureFragment pictures = page(main, IP116sAlbumPictureFragment.class);
		waitUntil("pictures", () -> grid(pictures).getAdapter() != null && grid(pictures).getAdapter().getCount() == 3);
		// Edit mode shows a check box on each cell.
		main.findViewById(R.id.ip116s_title_right_imgb).performClick(); // edit
		View first = cell(grid(pictures), 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.views_album_check).getVisibility());
		// Only the newest picture is selected, and sharing it still uses ACTION_SEND_MULTIPLE with
		// one URI.
		first.performClick();
		pictures.getView().findViewById(R.id.share_btn).performClick();
		Intent one = chosen(main);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, one.getAction());
		assertEquals("image/*", one.getType());
		ArrayList<Uri> uris = one.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, uris.size());
		assertTrue(uris.get(0).getPath().endsWith("IMG_20240301_090909.png"));

		// Select all adds the remaining pictures, so the share carries all 3.
		main.findViewById(R.id.ip116s_title_right_tv).performClick(); // select all
		pictures.getView().findViewById(R.id.share_btn).performClick();
		assertEquals(3, chosen(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// Delete asks first; after OK the tab label loses its count and no file starting with IMG_
		// is left.
		pictures.getView().findViewById(R.id.del_btn2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.ip116_archive_album_delete1),
				((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
		confirm.findViewById(R.id.custom_dialog_ok).performClick();
		waitUntil("emptied", () -> text(main, R.id.album_pictures_tv).equals(main.getString(R.string.ip116_archive_pictores)));
		assertEquals(0, new File(SystemUtility.getIP116sSnapshotPath(OWN)).list((d, n) -> n.startsWith("IMG_")).length);
	}

	// clips newest first, one plays, share the .mp4 files, delete clip and thumbnail
	@Test
	public void listsPlaysSharesAndDeletesClips() {
		MainActivity main = openAlbum();
		IP116sAlbumVideosFragment videos = page(main, IP116sAlbumVideosFragment.class);
		GridView grid = grid(videos);
		// Clips are listed newest first.
		assertEquals("2024/2/01 12:00:00", cellText(grid, 0));
		assertEquals("2024/1/01 8:00:00", cellText(grid, 1));

		main.findViewById(R.id.ip116s_title_right_imgb).performClick(); // edit
		main.findViewById(R.id.ip116s_title_right_tv).performClick(); // select all
		videos.getView().findViewById(R.id.share_btn).performClick();
		Intent share = chosen(main);
		assertEquals("video/*", share.getType());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// The shared files are the mp4 clips, not their png thumbnails, newest first.
		assertTrue(uris.get(0).getPath().endsWith("VID_20240201_120000.mp4"));

		// The same title button now clears the selection, so only the older clip at cell 1 is then
		// selected and deleted.
		main.findViewById(R.id.ip116s_title_right_tv).performClick(); // deselect all
		cell(grid(videos), 1).performClick();
		videos.getView().findViewById(R.id.del_btn2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
		waitUntil("one clip left", () -> text(main, R.id.album_videos_tv).equals(main.getString(R.string.ip116_album_videos) + " (1)"));
		String clips = SystemUtility.getIP116sRecordPath(OWN);
		assertFalse(new File(clips, "VID_20240101_080000.mp4").exists());
		assertFalse(new File(clips, "VID_20240101_080000.png").exists());
		assertTrue(new File(clips, "VID_20240201_120000.mp4").exists());

		// The one remaining clip opens the player at "1 / 1", showing the pause label.
		cell(grid(videos), 0).performClick();
		waitUntil("player", () -> shown(main) instanceof IP116sAlbumVideoPlayFragment);
		assertEquals("1 / 1", text(main, R.id.video_play_index_tv));
		assertEquals(main.getString(R.string.ip116s_playback_pause), text(main, R.id.video_play_play_btn));
		main.onBackPressed();
		waitUntil("album again", () -> shown(main) instanceof IP116sAlbumFragment);
	}

	// the page the arguments ask for; else videos, whatever page an earlier album was left on
	@Test
	public void opensOnTheAskedPageElseVideos() {
		MainActivity main = openAlbum();
		IP116sAlbumFragment asked = new IP116sAlbumFragment();
		Bundle args = new Bundle();
		// An album asked to open on the pictures page starts at pager item 1; commitNow applies
		// the replace before the assertion.
		args.putInt(IP116sAlbumFragment.ARCHIVE_PAGE_INDEX, IP116sAlbumFragment.ARCHIVE_ID_PIC_PAGE);
		asked.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, asked).commitNow();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

		main.findViewById(R.id.ip116_realtimeview_Rbtn).performClick(); // left on pictures through the drawer
		waitUntil("live view", () -> shown(main) instanceof IP116sRealtimeViewFragment);
		main.findViewById(R.id.ip116_myalbums_Rbtn).performClick();
		waitUntil("album list", () -> shown(main) instanceof IP116sAlbumListFragment);
		((ListView) main.findViewById(R.id.ip116_notificationlist_lv)).performItemClick(null, 0, 0);
		waitUntil("album", () -> shown(main) instanceof IP116sAlbumFragment);
		ViewPager tabs = main.findViewById(R.id.viewpager);
		// An album opened from the list without arguments starts on videos, although the one
		// before was left on pictures.
		assertEquals(0, tabs.getCurrentItem());
		main.findViewById(R.id.album_pictures_ly).performClick();
		assertEquals(1, tabs.getCurrentItem());
	}

	// Back while the pictures are still being listed
	@Test
	public void backWhilePicturesLoad() {
		MainActivity main = openAlbum();
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		waitUntil("camera list", () -> shown(main) instanceof IP116sAlbumListFragment);
		// A no-op executor means the album's background listings never run, so BACK is pressed
		// while they are still pending.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the listings do not run
		((ListView) main.findViewById(R.id.ip116_notificationlist_lv)).performItemClick(null, 0, 0);
		waitUntil("album", () -> shown(main) instanceof IP116sAlbumFragment);
		main.onBackPressed();
		waitUntil("camera list again", () -> shown(main) instanceof IP116sAlbumListFragment);
	}

	// the system makes the screen again (a restore): with two cameras the list shows, with one the album
	@Test
	public void albumAfterARestore() {
		openAlbum();
		// With two cameras, a recreated activity shows the camera list.
		MainActivity again = controller.recreate().get();
		waitUntil("camera list", () -> shown(again) instanceof IP116sAlbumListFragment);

		CloudStub.reset();
		CloudStub.addAccount("a@b.com", "secret1");
		CloudStub.addDevice("a@b.com", OWN, "Door");
		controller = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup();
		waitUntil("one camera", () -> Meltazo.AccountManager.getAccountList().size() == 1);
		controller.get().findViewById(R.id.ip116_myalbums_Rbtn).performClick();
		waitUntil("album", () -> shown(controller.get()) instanceof IP116sAlbumFragment);
		// After recreating with one camera the album comes back with both counts, and its left
		// button leads to live view.
		MainActivity one = controller.recreate().get();
		waitUntil("counts", () -> text(one, R.id.album_videos_tv).equals(one.getString(R.string.ip116_album_videos) + " (2)")
				&& text(one, R.id.album_pictures_tv).equals(one.getString(R.string.ip116_archive_pictores) + " (3)"));
		one.findViewById(R.id.ip116s_title_left_imgb).performClick();
		waitUntil("live view", () -> shown(one) instanceof IP116sRealtimeViewFragment);
	}
}
