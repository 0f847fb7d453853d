/*
 * Checks, under Robolectric on an 800 by 600 dp landscape screen, how the renderer passes work
 * between Android and the engine, reading the engine's side from the "engine" log tag through
 * Launcher.engineLog. Each test starts from a launched game drawn 51 frames with the log cleared,
 * so frame() draws one more frame and returns what it handed over. Touch, lifecycle and back-key
 * calls are queued on the renderer, and the tests expect them to reach the engine on the next
 * drawn frame in one fixed order. The static bridge methods for sound, music, dialogs,
 * preferences, device info and URLs are called directly.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.zallavik.turtlefunski.Launcher;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** What the engine bridge does, from the launched game through its renderer to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land")
public class EngineTest
{
	/**
	 * The four calls that end each frame, in this order; a frame with nothing queued logs exactly
	 * these.
	 */
	private static final List<String> FRAME = Arrays.asList("nativeBeginFrame()", "nativeRender()", "nativeUpdate()", "nativeFinishFrame()");
	private FullscreenActivity activity;
	/**
	 * The renderer of the launched activity after launch() has drawn its frames; most tests draw
	 * through it with frame().
	 */
	private ZallavikRenderer renderer;

	/** Launches the game, draws past the blanking, then forgets what the engine was handed. */
	@Before
	public void launch()
	{
		activity = Launcher.launch();
		// Fifty-one frames because a surface change holds the engine back for 50 blank frames, as
		// the resize test shows; the 51st hands over the 800 by 600 resize, so later frames start
		// from a settled engine.
		renderer = Launcher.drawFrames(activity, 800, 600, 51);
		// Clears the log so each assertion sees only the calls its own test caused.
		ShadowLog.reset();
	}

	/**
	 * Returns every engine call logged since the last ShadowLog.reset, not only those of this
	 * frame, so calls logged before the frame come first in the list.
	 */
	private List<String> frame()
	{
		renderer.onDrawFrame(Launcher.GL);
		return Launcher.engineLog();
	}

	@Test
	public void surfaceCreatedInitsEngineThenOnlyBlanksTenFrames()
	{
		// Surface creation logs nativeCreate and nativeInit and then blanks ten frames: after
		// those ten the log holds only the two init calls, and the eleventh frame adds the four
		// frame calls at indexes 2 to 5.
		renderer.onSurfaceCreated(Launcher.GL, null);
		for (int i = 0; i < 10; i++)
			renderer.onDrawFrame(Launcher.GL);
		assertEquals(Arrays.asList("nativeCreate(AssetManager)", "nativeInit()"), Launcher.engineLog());
		assertEquals(FRAME, frame().subList(2, 6));
	}

	@Test
	public void resizesWaitFiftyBlankFramesThenReachEngineInOrder()
	{
		// Two resizes queued back to back: the 50 frames after them reach the engine with nothing,
		// and the 51st hands over both in the order they came, before the frame calls.
		renderer.onSurfaceChanged(Launcher.GL, 640, 480);
		renderer.onSurfaceChanged(Launcher.GL, 1024, 768);
		for (int i = 0; i < 50; i++)
			renderer.onDrawFrame(Launcher.GL);
		assertTrue(Launcher.engineLog().isEmpty());
		assertEquals(Arrays.asList("nativeResize(640, 480, 1.00)", "nativeResize(1024, 768, 1.00)"), frame().subList(0, 2));
	}

	@Test
	public void frameHandsOverQueuedWorkInOrderOnceThenRendersAndUpdates()
	{
		// Every queue and flag is filled at once. tiaTransmit is static and set with no question
		// asked, which is why its callback carries empty strings and zeros, and the MotionEvent
		// keeps its default zero fields.
		renderer.mNextFramePause = true;
		renderer.mNextFrameSurfaceChanged.addAll(Arrays.asList(320, 240));
		renderer.mNextFrameResume = true;
		renderer.mNextFrameConfirmPurchase.add("gold");
		ZallavikRenderer.MotionEvent touch = new ZallavikRenderer.MotionEvent();
		renderer.mNextFrameMotionEvent.add(touch);
		renderer.mNextFrameStateReset = true;
		ZallavikRenderer.tiaTransmit = true;
		renderer.mCallHardwareBackPressed = true;
		// The fixed hand-over order: pause, resize, resume, purchase, touch, state reset, text
		// answer and back key, all before nativeBeginFrame.
		assertEquals(Arrays.asList("nativePause()", "nativeResize(320, 240, 1.00)", "nativeResume()", "nativeConfirmPurchase(gold)",
			"nativeMotionEvent(0.0, 0.0, 0, 0, 0.0, 0.0, 0)", "nativeResetState()", "nativeTextInputAlertCallback(, 0, , 0)",
			"nativeOnHardwareBackPressed()", "nativeBeginFrame()", "nativeRender()", "nativeUpdate()", "nativeFinishFrame()"), frame());
		ShadowLog.reset();
		// Only the four frame calls follow, so each flag and queue is cleared once it has been
		// handed over and nothing repeats.
		assertEquals(FRAME, frame());
	}

	@Test
	public void touchesAreQueuedWithPreviousPositionAndHandedOverNextFrame()
	{
		long t = SystemClock.uptimeMillis();
		android.view.MotionEvent move = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 20, 0);
		// addBatch makes (30, 40) the current sample and moves (10, 20) into the history, so
		// onTouchEvent sees a history size of 1 and takes the previous position from entry 0.
		move.addBatch(t + 10, 30, 40, 1, 1, 0);
		activity.mGLView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.mGLView.dispatchTouchEvent(move);
		// Dispatching only queues: nothing reaches the engine until a frame is drawn.
		assertTrue(Launcher.engineLog().isEmpty());
		// In logged order x, y, type, hset, hx, hy and pointer id: the down has type 0 and no
		// history, and the move has type 2 (ACTION_MOVE), hset 1 and previous position (10, 20).
		assertEquals(Arrays.asList("nativeMotionEvent(10.0, 20.0, 0, 0, 0.0, 0.0, 0)", "nativeMotionEvent(30.0, 40.0, 2, 1, 10.0, 20.0, 0)"), frame().subList(0, 2));
	}

	@Test
	public void pauseAndResumeReachEngineNextFrame()
	{
		// A controller rather than launch(), so that pause and resume go through the real
		// lifecycle calls; the renderer is replaced by this new activity's renderer, drawn past
		// the blanking in the same way.
		ActivityController<com.zallavik.turtlefunski.FullscreenActivity> game = Robolectric.buildActivity(com.zallavik.turtlefunski.FullscreenActivity.class).setup();
		renderer = Launcher.drawFrames(game.get(), 800, 600, 51);
		ShadowLog.reset();
		game.pause();
		assertEquals("nativePause()", frame().get(0));
		ShadowLog.reset();
		game.resume();
		assertEquals("nativeResume()", frame().get(0));
	}

	@Test
	public void backKeyIsHandedToEngineOnNextFrameOnly()
	{
		activity.onBackPressed();
		assertTrue(Launcher.engineLog().isEmpty());
		// The back key no longer finishes the activity; it is only handed to the engine on the
		// next frame.
		assertFalse(activity.isFinishing());
		assertEquals("nativeOnHardwareBackPressed()", frame().get(0));
	}

	@Test
	public void waitingIndicatorShowsAndHidesProgressDialog()
	{
		ZallavikRenderer.androidShowWaitingIndicator(1);
		// A frame is drawn between each call and its check, so the dialog state is read after the
		// renderer has had its next frame.
		frame();
		assertTrue(activity.mProgressDialog.isShowing());
		ZallavikRenderer.androidShowWaitingIndicator(0);
		frame();
		assertFalse(activity.mProgressDialog.isShowing());
	}

	@Test
	public void soundsPlayFromAssetsAndMissingAssetsReadAsAbsent()
	{
		assertEquals(124, ZallavikRenderer.androidExistsSound("click.wav"));
		assertEquals(0, ZallavikRenderer.androidExistsSound("missing.wav"));
		// A missing asset loads as -1 instead of throwing, and it reads as absent through
		// androidExistsSound.
		assertEquals(-1, ZallavikRenderer.androidSoundLoad("missing.wav"));
		int sound = ZallavikRenderer.androidSoundLoad("click.wav");
		assertTrue(sound >= 0);
		assertEquals(1, ZallavikRenderer.androidSoundPlay(sound, 0, 1f, 1f));
		assertEquals(1, ZallavikRenderer.androidSoundStop(sound));
		assertEquals(0, ZallavikRenderer.androidSoundIsPlaying(sound));
		// Loaded straight into the renderer's SoundPool by path, because the shadow records
		// playbacks by path.
		int loop = renderer.mSoundPool.load("/sounds/loop.wav", 1);
		ZallavikRenderer.androidSoundPlay(loop, 1, 1f, 1f);
		ShadowSoundPool.Playback playback = shadowOf(renderer.mSoundPool).getPathPlaybacks("/sounds/loop.wav").get(0);
		// Passing loop 1 to androidSoundPlay reaches SoundPool as loop -1, which repeats forever,
		// with the rate left at 1.
		assertEquals(Arrays.asList(-1, 1f), Arrays.asList(playback.loop, playback.rate));
	}

	@Test
	public void musicKeepsOnePlayerPerFileAndMissingAssetsPlayNothing()
	{
		// Gives every data source a 1000 ms duration and no preparation delay, so the shadow
		// players can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertEquals(1, ZallavikRenderer.androidMusicPlay("click.wav", 1, 1f, 1f));
		assertEquals(1, ZallavikRenderer.androidMusicIsPlaying("click.wav"));
		MediaPlayer player = renderer.mMediaPlayers.get(0);
		assertEquals(1, ZallavikRenderer.androidMusicStop("click.wav"));
		assertEquals(0, ZallavikRenderer.androidMusicIsPlaying("click.wav"));
		assertEquals(1, ZallavikRenderer.androidMusicPlay("click.wav", 0, 1f, 1f));
		// Playing the same file again after a stop reuses its player instead of adding a second
		// one.
		assertEquals(Arrays.asList(player), renderer.mMediaPlayers);
		assertEquals(0, ZallavikRenderer.androidMusicPlay("missing.wav", 0, 1f, 1f));
		assertEquals(0, ZallavikRenderer.androidMusicIsPlaying("missing.wav"));
		assertEquals(0, ZallavikRenderer.androidMusicStop("missing.wav"));
		// The calls on the missing asset return 0 and add no player to the list.
		assertEquals(1, renderer.mMediaPlayers.size());
	}

	@Test
	public void typedAnswerReachesEngineNextFrame()
	{
		assertEquals(1, ZallavikRenderer.tiaAsk("name", "Name", "Your name?", "Cancel", "OK", 0, 0));
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText("Ann");
		// answer presses the button and then idles the main looper, so the answer is stored before
		// it is read back.
		Launcher.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, ZallavikRenderer.tiaWasAnswered());
		assertEquals("Ann", ZallavikRenderer.tiaGetAnswer());
		assertEquals("name", ZallavikRenderer.tiaGetIdentifier());
		// The answer reaches the engine on the next frame, tagged with the question's identifier.
		assertEquals("nativeTextInputAlertCallback(name, 1, Ann, 0)", frame().get(0));
	}

	@Test
	public void oneQuestionAtATimeAndCancelAnswersDependOnKind()
	{
		assertEquals(1, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Quit?", "No", "Yes"));
		// Only one question may be open at a time, so this ask is refused with 0 while the quit
		// question is showing.
		assertEquals(0, ZallavikRenderer.tiaAsk("name", "Name", "Your name?", "Cancel", "OK", 0, 0));
		// An alert does not count as a question; it can be shown while one is open, and the next
		// ask is still refused.
		ZallavikRenderer.tiaAlert("Note", "An alert can come meanwhile", "OK");
		assertEquals(0, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Quit?", "No", "Yes"));
		// tiaReset frees the slot, so the next ask is accepted again.
		ZallavikRenderer.tiaReset();
		assertEquals(1, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Quit?", "No", "Yes"));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// The back key does not dismiss a question, so only its buttons can answer it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Launcher.answer(AlertDialog.BUTTON_NEGATIVE);
		// For a question without text input, the negative button still counts as answered and is
		// logged with the answer 0.
		assertEquals("nativeTextInputAlertCallback(quit, 1, 0, 0)", frame().get(0));

		assertEquals(1, ZallavikRenderer.tiaAsk("mail", "Mail", "Your e-mail?", "Cancel", "OK", 1, 7));
		// With 1 and 7 as the last two arguments, the field is set to take e-mail addresses.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getInputType());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Launcher.answer(AlertDialog.BUTTON_NEGATIVE);
		// For a question with text input, the negative button leaves it unanswered with an empty
		// answer.
		assertEquals(0, ZallavikRenderer.tiaWasAnswered());
		assertEquals("", ZallavikRenderer.tiaGetAnswer());

		ZallavikRenderer.tiaAsk("pin", "PIN", "Your PIN?", "Cancel", "OK", 1, 0);
		EditText secure = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// With 1 and 0 as the last two arguments, the field hides what is typed.
		assertTrue(secure.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void preferencesAreReadOnlyAfterCommit()
	{
		ZallavikRenderer.preferencesStore("level", "3");
		// A stored value is not visible until preferencesCommit, so the default comes back here.
		assertEquals("1", ZallavikRenderer.preferencesRestore("level", "1"));
		assertEquals(1, ZallavikRenderer.preferencesCommit());
		assertEquals("3", ZallavikRenderer.preferencesRestore("level", "1"));
		// A second commit with nothing stored since returns 0.
		assertEquals(0, ZallavikRenderer.preferencesCommit());
	}

	@Test
	public void deviceInfoNamesModelOnceAndReadsManifest()
	{
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("X1");
		ShadowBuild.setProduct("x1");
		assertEquals("Acme X1 (x1)", ZallavikRenderer.getDeviceModel());
		ShadowBuild.setModel("Acme X1");
		// When the model already includes the manufacturer's name, the name is not repeated, so
		// the result stays the same.
		assertEquals("Acme X1 (x1)", ZallavikRenderer.getDeviceModel());
		assertEquals("android-35", ZallavikRenderer.getOSVersion());
		assertEquals("en", ZallavikRenderer.getLanguageCode());
		assertEquals("US", ZallavikRenderer.getCountryCode());
		assertEquals("com.zallavik.turtlefunski", ZallavikRenderer.getPackageName());
		assertEquals("1.0", ZallavikRenderer.getAppVersion());
		// The round trip through UUID.fromString only returns the same text if the device id is a
		// UUID in canonical lower-case form.
		assertEquals(ZallavikRenderer.getDeviceID(), UUID.fromString(ZallavikRenderer.getDeviceID()).toString());
	}

	@Test
	public void openUrlStartsViewIntent()
	{
		ZallavikRenderer.openURL("https://example.com/help");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/help", intent.getDataString());
		// With activity checking on and nothing able to handle the view intent, openURL returns
		// without throwing and starts nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		ZallavikRenderer.openURL("https://example.com/help");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rootCheckSeesTestKeys()
	{
		assertEquals(0, ZallavikRenderer.getLAD());
		assertFalse(ZallavikRenderer.isDeviceRooted());
		String[] su = ZallavikRenderer.SHELL_CMD.check_su_binary.command;
		// Points the su check at a binary that cannot be found, and the detection still reads 0.
		ZallavikRenderer.SHELL_CMD.check_su_binary.command = new String[] { "which", "no-such-su" };
		assertEquals(0, ZallavikRenderer.getLAD());
		// The command array is a static field, so it is put back before later tests use it.
		ZallavikRenderer.SHELL_CMD.check_su_binary.command = su;
		// The test-keys build tag alone is enough to make getLAD return 42 and isDeviceRooted
		// return true.
		ShadowBuild.setTags("test-keys");
		assertEquals(42, ZallavikRenderer.getLAD());
		assertTrue(ZallavikRenderer.isDeviceRooted());
	}
}
