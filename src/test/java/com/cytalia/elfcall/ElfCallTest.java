/*
 * Robolectric tests that drive the app's screens the way a user reaches them: the menu
 * (MainActivity), the ringing screen (CallActivity), the in-call screen (CallingActivity) and the
 * dust counter (ElfDustActivity). Each later screen is built from the intent the earlier one
 * started, and open checks that intent's target first. A MediaPlayer create listener records
 * players in creation order, so tests read them by index. Clips are registered with a fixed
 * duration, and idle moves the paused main looper's clock so that completions fire. The dust count
 * is read straight from the shared preferences the app writes.
 */
package com.cytalia.elfcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** What the app does, each from the screen that the app itself opens for it. */
@RunWith(RobolectricTestRunner.class)
public class ElfCallTest {
	/**
	 * The uris the menu's first button on panel one and fifth button on panel two pass to the
	 * ringing screen, as clipButtonsRingWithTheirBundledClip asserts.
	 */
	private static final String CLIP1 = "android.resource://com.cytalia.elfcall/2131099648";
	private static final String CLIP10 = "android.resource://com.cytalia.elfcall/2131099657";
	/**
	 * The duration given to every registered clip: idling half of it stays mid-clip, and idling
	 * twice it passes the end.
	 */
	private static final int CLIP_MS = 60_000;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so this list starts empty every test and index 0
	 * is that test's first created player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void recordPlayers() {
		// Runs for each MediaPlayer constructed after this, including the ones the activities
		// create.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Glide outlives a test: a load whose result the test never idled for would block the next one. */
	@After
	public void forgetGlide() throws Exception {
		// tearDown is not public, so reflection opens it, and it is invoked with a null receiver
		// as a static method.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
	}

	private void playable(Uri uri) {
		// MediaInfo(CLIP_MS, 0) gives the shadow player a 60000 ms clip with no preparation delay
		// for this source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(CLIP_MS, 0));
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
		// only tasks already due, such as a just-posted ad load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Glide decodes on its own threads and hands the image to the main thread. */
	private static void assertShown(Activity activity, int... ids) throws InterruptedException {
		for (int id : ids) {
			ImageView view = activity.findViewById(id);
			// Up to 200 rounds of a 20 ms sleep plus a 20 ms idle, which is about 4 s of real
			// time; the loop stops as soon as the image is set.
			for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
				Thread.sleep(20);
				idle(20);
			}
			// The failure message is the view's resource entry name, so a failure shows which
			// image never arrived.
			assertNotNull(activity.getResources().getResourceEntryName(id), view.getDrawable());
		}
	}

	private static ProgressDialog spinner() {
		// The cast assumes the latest dialog created is the screen's progress spinner.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// Fails when the app started a different screen, instead of building the expected one
		// anyway.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static Intent pick(MainActivity main, int panel, int button) {
		((LinearLayout) main.findViewById(panel)).getChildAt(button).performClick();
		// Null if the click started nothing, which makes the caller fail on its next use.
		return shadowOf(main).getNextStartedActivity();
	}

	private CallingActivity answer(String clip) {
		// "calluri" is the key the answer button puts the clip under, as the answer test checks.
		return open(CallingActivity.class, new Intent(context, CallingActivity.class).putExtra("calluri", clip)).get();
	}

	private int dust() {
		// 0 when nothing has been stored yet.
		return context.getSharedPreferences("ElfCall", Context.MODE_PRIVATE).getInt("DustCount", 0);
	}

	private static void assertExited(Activity calling) {
		assertTrue(calling.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(calling).getResultCode());
		assertEquals("exit", shadowOf(calling).getResultIntent().getStringExtra("ret"));
	}

	@Test
	public void startShowsArtAndSpinnerUntilTheAdOpens() throws Exception {
		MainActivity main = startMain();
		// Exactly one dialog is up at launch: the loading spinner.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("로딩중입니다..", shadowOf(spinner()).getMessage().toString());
		assertShown(main, R.id.imageViewMain, R.id.imageViewDustIc, R.id.imageButtonSelect01, R.id.imageButtonSelect02);
		// assertShown has idled the looper by now, which runs the ad's posted load, so the spinner
		// must have gone.
		assertFalse(spinner().isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void withoutAnAdTheSpinnerStillHidesAndBackStillLeaves() {
		// With no active network, the ad's posted load reports onAdFailedToLoad instead of
		// onAdLoaded.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		idle(0);
		assertFalse(spinner().isShowing());
		// With no ad loaded, back must still finish the menu and leave no spinner showing.
		main.onBackPressed();
		idle(0);
		assertFalse(spinner().isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void selectButtonsSwitchPanels() {
		MainActivity main = startMain();
		View panel1 = main.findViewById(R.id.linearLayout01);
		View panel2 = main.findViewById(R.id.linearLayout02);
		main.findViewById(R.id.imageButtonSelect02).performClick();
		assertEquals(View.GONE, panel1.getVisibility());
		assertEquals(View.VISIBLE, panel2.getVisibility());
		main.findViewById(R.id.imageButtonSelect01).performClick();
		assertEquals(View.VISIBLE, panel1.getVisibility());
		assertEquals(View.GONE, panel2.getVisibility());
	}

	@Test
	public void clipButtonsRingWithTheirBundledClip() {
		MainActivity main = startMain();
		Intent first = pick(main, R.id.linearLayout01, 0);
		assertEquals(CallActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(CLIP1, first.getStringExtra("uri"));
		main.findViewById(R.id.imageButtonSelect02).performClick();
		// The click switches to panel two as a user would; child index 4 is its fifth button.
		assertEquals(CLIP10, pick(main, R.id.linearLayout02, 4).getStringExtra("uri"));
		// Ten ids from CLIP1's to CLIP10's, each of which must name a raw resource, so the clip
		// uris point at bundled files.
		for (int id = 2131099648; id <= 2131099657; id++) {
			assertEquals("raw", main.getResources().getResourceTypeName(id));
		}
	}

	@Test
	public void incomingCallRingsUntilDeclinedAndReleasesOnStop() throws Exception {
		playable(Settings.System.DEFAULT_RINGTONE_URI);
		MainActivity main = startMain();
		ActivityController<CallActivity> screen = open(CallActivity.class, pick(main, R.id.linearLayout01, 0));
		CallActivity call = screen.get();
		assertShown(call, R.id.imageViewCall, R.id.imageButton1, R.id.imageButton2);
		// The ringtone is expected to be the first player created in this test.
		MediaPlayer ringtone = players.get(0);
		assertTrue(ringtone.isPlaying());
		assertTrue(ringtone.isLooping());
		// Back is ignored while ringing; only the decline button (imageButton2) closes the screen.
		call.onBackPressed();
		assertFalse(call.isFinishing());
		call.findViewById(R.id.imageButton2).performClick();
		assertTrue(call.isFinishing());
		screen.pause().stop();
		// END is the state after release, so stopping the screen must release the ringtone.
		assertEquals(State.END, shadowOf(ringtone).getState());
	}

	@Test
	public void answerPlaysTheClipAndAnyResultClosesTheIncomingCall() {
		CallActivity call = open(CallActivity.class, new Intent(context, CallActivity.class).putExtra("uri", CLIP1)).get();
		call.findViewById(R.id.imageButton1).performClick();
		Intent calling = shadowOf(call).getNextStartedActivityForResult().intent;
		assertEquals(CLIP1, calling.getStringExtra("calluri"));
		assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
		assertFalse(call.isFinishing());
		// A canceled result with no data still closes the ringing screen.
		shadowOf(call).receiveResult(calling, Activity.RESULT_CANCELED, null);
		assertTrue(call.isFinishing());
	}

	@Test
	public void clipHeardToItsEndEarnsOneDust() throws Exception {
		playable(Uri.parse(CLIP1));
		CallingActivity calling = answer(CLIP1);
		assertShown(calling, R.id.imageViewCalling, R.id.imageButton3);
		assertFalse(players.get(0).isLooping());
		calling.onBackPressed();
		// 30000 ms in, the clip is unfinished: the screen stays open and no dust is stored.
		idle(CLIP_MS / 2);
		assertFalse(calling.isFinishing());
		assertEquals(0, dust());
		// At 90000 ms the clip has ended, and its completion adds one dust and exits.
		idle(CLIP_MS);
		assertEquals(1, dust());
		assertExited(calling);
	}

	@Test
	public void rotatingACallReleasesTheOldClip() {
		playable(Uri.parse(CLIP1));
		Intent intent = new Intent(context, CallingActivity.class).putExtra("calluri", CLIP1);
		// recreate destroys and rebuilds the screen, so the first player must be ended and a
		// second one plays the clip.
		ActivityController<CallingActivity> screen = open(CallingActivity.class, intent).recreate();
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		idle(CLIP_MS * 2);
		// Only one dust after 120000 ms, because the released player never completed.
		assertEquals(1, dust());
		assertExited(screen.get());
	}

	@Test
	public void exitClosesWithoutDustAndAClipThatFailsWaitsForIt() {
		// Nothing is registered yet, so this clip cannot play and the screen waits even after
		// 120000 ms.
		CallingActivity failed = answer(CLIP1);
		idle(CLIP_MS * 2);
		assertFalse(failed.isFinishing());
		// Registering now lets only the second screen's clip play.
		playable(Uri.parse(CLIP1));
		for (CallingActivity calling : new CallingActivity[] {failed, answer(CLIP1)}) {
			calling.findViewById(R.id.imageButton3).performClick();
			assertExited(calling);
		}
		idle(CLIP_MS * 2);
		// Exiting early earns nothing, even after both clips' time has passed.
		assertEquals(0, dust());
	}

	@Test
	public void dustScreenCountsCompletedCallsAndResets() throws Exception {
		String sound = "android.resource://com.cytalia.elfcall/2131099658";
		for (String clip : new String[] {CLIP1, CLIP10, sound}) {
			playable(Uri.parse(clip));
		}
		answer(CLIP1);
		answer(CLIP10);
		// Both 60000 ms calls run side by side, so 120000 ms completes both and the count becomes
		// 2.
		idle(CLIP_MS * 2);
		MainActivity main = startMain();
		main.findViewById(R.id.imageViewDustIc).performClick();
		ActivityController<ElfDustActivity> screen = open(ElfDustActivity.class, shadowOf(main).getNextStartedActivity());
		TextView count = screen.get().findViewById(R.id.textViewDustCount);
		assertEquals("2개", count.getText().toString());
		assertShown(screen.get(), R.id.imageViewDust);
		// Players 0 and 1 are the two call clips, so the dust screen's sound is the third.
		MediaPlayer dustSound = players.get(2);
		assertTrue(dustSound.isPlaying());
		assertFalse(dustSound.isLooping());
		((LinearLayout) count.getParent()).getChildAt(2).performClick();
		assertEquals("0개", count.getText().toString());
		assertEquals(0, dust());
		screen.pause().stop();
		assertEquals(State.END, shadowOf(dustSound).getState());
	}

	@Test
	public void dustScreenShowsZeroWhenNothingIsStored() {
		ElfDustActivity dustScreen = open(ElfDustActivity.class, new Intent(context, ElfDustActivity.class)).get();
		assertEquals("0개", ((TextView) dustScreen.findViewById(R.id.textViewDustCount)).getText().toString());
	}

	@Test
	public void backOnTheMenuFinishesOnceTheNewAdCloses() {
		MainActivity main = startMain();
		// Lets the ad load first, so back finds a loaded ad.
		idle(0);
		main.onBackPressed();
		assertEquals("종료중입니다..", shadowOf(spinner()).getMessage().toString());
		assertTrue(spinner().isShowing());
		// Right after back, the closing spinner is up and the menu hasn't finished; the finish
		// waits for the posted step that idle(0) runs.
		assertFalse(main.isFinishing());
		idle(0);
		assertFalse(spinner().isShowing());
		assertTrue(main.isFinishing());
	}
}
