package com.zallavik.turtlefunski;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.zallavik.adragine.ZallavikRenderer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as its host does, on a landscape screen with room for a banner, does the GL
 * thread's part, and prints the game's views and what the engine was handed. Run it with
 * mvn -q test -Dtest=Launcher (the tests use its helpers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land")
public class Launcher
{
	/** A GL10 that draws nothing. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** Launches the game's activity as the host does: create, start, resume, and shown. */
	public static FullscreenActivity launch()
	{
		FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).create().start().resume().visible().get();
		idle();
		return activity;
	}

	/** Runs what is posted to the main thread. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view that the game set as its content. */
	public static View content(FullscreenActivity activity)
	{
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Presses a button of the dialog shown last, and runs what that posts. */
	public static void answer(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Does the GL thread's part: the surface is created, sized w by h, and drawn for the given frames. */
	public static ZallavikRenderer drawFrames(com.zallavik.adragine.FullscreenActivity activity, int w, int h, int frames)
	{
		ZallavikRenderer renderer = activity.mGLView.mRenderer;
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, w, h);
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(GL);
		return renderer;
	}

	/** What the engine stand-in was handed, in order. */
	public static List<String> engineLog()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void start()
	{
		FullscreenActivity activity = launch();
		View content = content(activity);
		drawFrames(activity, activity.mGLView.getWidth(), activity.mGLView.getHeight(), 52);
		System.out.println("Content view: " + content.getClass().getSimpleName());
		ViewGroup layout = content instanceof ViewGroup ? (ViewGroup) content : null;
		for (int i = 0; layout != null && i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			System.out.println("  " + child.getClass().getSimpleName() + " " + child.getWidth() + "x" + child.getHeight()
				+ (child instanceof AdView ? ", visible " + (child.getVisibility() == View.VISIBLE) : ""));
		}
		System.out.println("Engine log:");
		for (String call : engineLog())
			System.out.println("  " + call);
	}
}
