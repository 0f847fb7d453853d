/*
 * Connects a GLSurfaceView render loop to a native engine and gives that engine static helpers for
 * sound, music, dialogs, Facebook login and friends, ads, preferences, device facts, in-app
 * purchases and root checks. Input, resize, billing and dialog results are parked in locked lists
 * or boolean flags. Each normal frame consumes them in a fixed order before running the engine's
 * begin, render, update and finish calls. Dialogs, the ad view and the progress dialog are changed
 * only inside runnables posted to FullscreenActivity's UI thread. The text-input dialogs share the
 * tia statics as a handshake that lets one question be open at a time.
 */
package com.zallavik.adragine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.vending.billing.InAppBilling;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.ads.AdRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Bridges GLSurfaceView callbacks to the native engine. Other threads never call the engine; they
 * set flags or queue data, and onDrawFrame hands it over at the start of a frame on the GL thread.
 * The static entry points all go through sZallavikRenderer, so a renderer must have been
 * constructed before any of them is used.
 */
public class ZallavikRenderer implements GLSurfaceView.Renderer, MediaPlayer.OnCompletionListener
{
	/**
	 * One queued input event. Its fields are passed unchanged, in declaration order, to
	 * nativeMotionEvent on the next normal frame; nothing here reads or checks them.
	 */
	protected static class MotionEvent
	{
		float x;
		float y;
		int type;
		int hset;
		float hx;
		float hy;
		int i;
	}

	
	/**
	 * Set by the constructor, so the most recently constructed renderer is the one every static
	 * helper reaches.
	 */
	public static ZallavikRenderer sZallavikRenderer;
	public ZallavikGLSurfaceView mGLSurfaceView;
	/**
	 * Ad session created and started in the constructor; showFullscreenBanner checks it for null,
	 * adhandlerShowChartboostMoreApps does not.
	 */
	public static Chartboost cb = null;
	/**
	 * Becomes true on the first adhandlerEnable run and is never set back to false in this class.
	 */
	public static boolean sAdInit = false;
	/**
	 * True from the moment a /me request is sent; it is cleared only when that request returns a
	 * non-null user. facebookIsDataAvailable reports 0 while it is set.
	 */
	static boolean sFacebookTransmitting = false;
	/**
	 * The three profile strings stay empty until a /me response with a user arrives, and each
	 * later response overwrites them.
	 */
	static String sFacebookUserID = "";
	static String sFacebookUserName = "";
	static String sFacebookRealName = "";
	/**
	 * The three friend lists are parallel: index n in each describes the same friend.
	 * facebookRetrieveFriends replaces them with new empty lists before each request.
	 */
	static ArrayList<String> sFacebookFriendsID;
	static ArrayList<String> sFacebookFriendsUserName;
	static ArrayList<String> sFacebookFriendsRealName;
	/**
	 * Gates the friend getters: until the friend callback sets it, the count is 0 and every getter
	 * returns "".
	 */
	static boolean sFacebookRetrieveFriends = false;
	static boolean sFacebookFriendsWereRetrieved = false;
	
	/**
	 * Re-entry guard for the frame body: the engine runs only while this is at most 0; it is
	 * raised before the queued work and lowered after nativeFinishFrame.
	 */
	public int mDrawsInProgress;
	/**
	 * Number of frames still to draw as plain black without calling the engine; set to 10 after
	 * surface creation and to 50 after each size change.
	 */
	public int mClearAllBuffers;
	/**
	 * Set by other code and consumed once on the next normal frame, which calls the matching
	 * native method and clears the flag.
	 */
	public boolean mNextFramePause;
	public boolean mNextFrameResume;
	public boolean mNextFrameStateReset;
	/**
	 * Product IDs whose payment succeeded, waiting to be confirmed to the engine; both writers and
	 * onDrawFrame lock on this list.
	 */
	public ArrayList<String> mNextFrameConfirmPurchase;
	/**
	 * Flattened width and height pairs; for example [800, 480, 1280, 720] produces two
	 * nativeResize calls on the next normal frame, first 800x480 and then 1280x720.
	 */
	public ArrayList<Integer> mNextFrameSurfaceChanged;
	/**
	 * Active is the state asked for; Shown is the state last applied on the UI thread. A
	 * difference between them makes the next frame post a show or hide.
	 */
	public boolean mWaitingIndicatorActive;
	public boolean mWaitingIndicatorShown;
	/**
	 * Created by the first preferencesStore and set to null by preferencesCommit, so stores
	 * between two commits share one editor.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	public MediaPlayer mMediaPlayer;
	/**
	 * Parallel with mMediaPlayersFilenames: player i plays file i. A filename is added only when
	 * no entry matches it, so each file has at most one player. Every access locks on
	 * mMediaPlayers.
	 */
	public ArrayList<MediaPlayer> mMediaPlayers;
	public ArrayList<String> mMediaPlayersFilenames;
	/**
	 * Events queued by the view, drained and cleared under this list's lock on the next normal
	 * frame.
	 */
	public ArrayList<MotionEvent> mNextFrameMotionEvent;
	/**
	 * Set when the hardware back key should reach the engine; onDrawFrame clears it before calling
	 * nativeOnHardwareBackPressed.
	 */
	public boolean mCallHardwareBackPressed;
	public SoundPool mSoundPool;
	
	/**
	 * Handshake with the engine: tiaAsking refuses a second question while one is open, and a
	 * button handler sets tiaTransmit so the next frame passes the identifier, answer and flags to
	 * nativeTextInputAlertCallback.
	 */
	static String tiaIdentifier;
	static boolean tiaYesNoQuestion;
	static boolean tiaWasAnswered;
	static String tiaAnswer;
	static boolean tiaAsking;
	static boolean tiaTransmit;
	

	/**
	 * Clears every queue and flag, publishes this renderer as sZallavikRenderer and starts the ad
	 * session. It reads FullscreenActivity.instance and the app credentials, so the activity must
	 * be set up before the renderer is built.
	 */
	public ZallavikRenderer(ZallavikGLSurfaceView sv)
	{
		mGLSurfaceView = sv;
		mNextFramePause = false;
		mNextFrameResume = false;
		mNextFrameStateReset = false;
		mNextFrameConfirmPurchase = new ArrayList<String>();
		mNextFrameSurfaceChanged = new ArrayList<Integer>();
		ZallavikRenderer.sZallavikRenderer = this;
		mMediaPlayer = null;
		mMediaPlayers = new ArrayList<MediaPlayer>();
		mMediaPlayersFilenames = new ArrayList<String>();
		mNextFrameMotionEvent = new ArrayList<MotionEvent>();
		mCallHardwareBackPressed = false;
		// At most 8 sounds play at once; they use the music stream, and the quality argument is 0.
		mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

		tiaIdentifier = "";
		tiaYesNoQuestion = false;
		tiaWasAnswered = false;
		tiaAnswer = "";
		tiaAsking = false;
		tiaTransmit = false;

		cb = Chartboost.sharedChartboost();
		cb.onCreate(FullscreenActivity.instance, FullscreenActivity.sChartboostAppId, FullscreenActivity.sChartboostAppSignature, null);
		cb.startSession();
		cb.startSession();

		
		mWaitingIndicatorActive = false;
		mWaitingIndicatorShown = true; // differs from the active flag, so the first frame hides the progress dialog
	}

	/**
	 * Runs each time a GL context is created, so the engine is created and initialised again for
	 * every new context. The guard counter is reset, and 10 black frames are drawn before the
	 * engine runs.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeCreate(FullscreenActivity.assetManager);
		nativeInit();
		mDrawsInProgress = 0;
		mClearAllBuffers = 10;
	}

	/**
	 * The resize is only queued here so that it reaches the engine in the same ordered pass as the
	 * other queued work. The 50 black frames also delay the queued nativeResize until they have
	 * all been drawn.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, final int w, final int h)
	{
		synchronized (mNextFrameSurfaceChanged)
		{
			mNextFrameSurfaceChanged.add(w);
			mNextFrameSurfaceChanged.add(h);
			mClearAllBuffers = 50;
		}
	}

	/**
	 * Either draws one black clearing frame or runs one engine frame. The engine frame hands over
	 * queued work in this order: pause, resizes, resume, purchases, motion events, state reset,
	 * dialog answer, back key. Then it clears the buffers and calls begin, render, update and
	 * finish. A pause and a resume queued for the same frame therefore reach the engine as pause,
	 * then resume.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		showWaitingIndicator(); // update the indicator


		if (mClearAllBuffers > 0)
		{
			mClearAllBuffers--;

			// Scissor and stencil are turned off so that the clear and the quad reach the whole
			// framebuffer.
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			gl.glDisable(GL10.GL_STENCIL_TEST);

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();

			// Four corners in the order (-1,-1), (1,-1), (-1,1), (1,1). Drawn as a triangle strip,
			// they form two triangles spanning -1 to 1 on both axes.
			float[] coords = new float[] { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

			// 8 floats × 4 bytes = 32 bytes, in a direct buffer with native byte order so GL can
			// read it as a client vertex array.
			ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
			vbb.order(ByteOrder.nativeOrder());

			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(coords);
			vertexBuffer.position(0);

			gl.glColor4f(0.0f, 0.0f, 0.0f, 1f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			gl.glFlush();
		}
		else
		{
			if (mDrawsInProgress <= 0)
			{
				mDrawsInProgress++;

				if (mNextFramePause)
				{
					nativePause();
					mNextFramePause = false;
				}
				synchronized (mNextFrameSurfaceChanged)
				{
					if (mNextFrameSurfaceChanged.size() > 0)
					{
						// The i + 1 < size test stops at the last complete pair; a lone trailing
						// width is skipped and then removed by clear(). Screen density is passed
						// as the third argument.
						for (int i = 0; i + 1 < mNextFrameSurfaceChanged.size(); i += 2)
						{
							nativeResize(mNextFrameSurfaceChanged.get(i), mNextFrameSurfaceChanged.get(i+1), mGLSurfaceView.getResources().getDisplayMetrics().density);
						}
						mNextFrameSurfaceChanged.clear();
					}

				}
				if (mNextFrameResume)
				{
					nativeResume();
					mNextFrameResume = false;
				}
				synchronized (mNextFrameConfirmPurchase)
				{
					if (mNextFrameConfirmPurchase.size() > 0)
					{
						for (int i = 0; i < mNextFrameConfirmPurchase.size(); i++)
							nativeConfirmPurchase(mNextFrameConfirmPurchase.get(i));
						mNextFrameConfirmPurchase.clear();
					}
				}
				synchronized (mNextFrameMotionEvent)
				{
					if (mNextFrameMotionEvent.size() > 0)
					{
						for (int i = 0; i < mNextFrameMotionEvent.size(); i++)
							nativeMotionEvent(mNextFrameMotionEvent.get(i).x, mNextFrameMotionEvent.get(i).y, mNextFrameMotionEvent.get(i).type, mNextFrameMotionEvent.get(i).hset, mNextFrameMotionEvent.get(i).hx, mNextFrameMotionEvent.get(i).hy, mNextFrameMotionEvent.get(i).i);
						mNextFrameMotionEvent.clear();
					}
				}
				if (mNextFrameStateReset)
				{
					nativeResetState();
					mNextFrameStateReset = false;
				}
				// The flag is cleared before the callback, so a button press during the call is
				// delivered on the next frame rather than lost. Both booleans are passed as 1 or
				// 0.
				if (tiaTransmit)
				{
					tiaTransmit = false;
					nativeTextInputAlertCallback(tiaIdentifier, tiaWasAnswered ? 1 : 0, tiaAnswer, tiaAsking ? 1 : 0);
				}
				if (mCallHardwareBackPressed)
				{
					mCallHardwareBackPressed = false;
					nativeOnHardwareBackPressed();
				}
				// The buffers are cleared before nativeBeginFrame, so the engine starts each frame
				// from empty colour and depth buffers. Render runs before update.
				gl.glDisable(GL10.GL_STENCIL_TEST);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				nativeBeginFrame();
				nativeRender();
				nativeUpdate();
				nativeFinishFrame();
				mDrawsInProgress--;
			}
		}
	}
	
	/**
	 * Called at the start of every frame on the GL thread. The Shown flag changes only inside the
	 * posted runnable, so each frame with a mismatch posts another runnable until one runs. Each
	 * runnable reads Active when it runs, which makes the newest request win. If mProgressDialog
	 * is null, neither flag changes.
	 */
	public void showWaitingIndicator()
	{
		if (mWaitingIndicatorActive != mWaitingIndicatorShown)
		{
			FullscreenActivity.instance.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (FullscreenActivity.instance.mProgressDialog != null)
					{
						if (mWaitingIndicatorActive)
						{
							FullscreenActivity.instance.mProgressDialog.show();
							mWaitingIndicatorShown = true;
						}
						else
						{
							FullscreenActivity.instance.mProgressDialog.hide();
							mWaitingIndicatorShown = false;
						}
					}
				}
			});
		}
	}

	/**
	 * Only records the wanted state; the dialog changes when the next frame calls
	 * showWaitingIndicator.
	 */
	public static void androidShowWaitingIndicator(int enabled)
	{
		ZallavikRenderer.sZallavikRenderer.mWaitingIndicatorActive = (enabled != 0);
	}

	public static void testMethod() {
		Log.v("testMethod", "Hello Java!");
	}
	

	/**
	 * Returns the sound ID from SoundPool.load, or -1 when there is no pool or the asset cannot be
	 * opened. SoundPool loads in the background, so a play right after this call may find the
	 * sample not ready yet. The descriptor is closed once load has returned.
	 */
	public static int androidSoundLoad(String filename)
	{
		int retVal = -1;
		if (sZallavikRenderer.mSoundPool != null)
		{
			try
			{
				AssetFileDescriptor fd = FullscreenActivity.assetManager.openFd(filename);
				retVal = sZallavikRenderer.mSoundPool.load(fd, 1);
				fd.close();
			} catch (IOException e)
			{
				Log.w("SoundPool", e.getLocalizedMessage());
			} catch (Error e)
			{
				Log.w("SoundPool", e.getLocalizedMessage());
			}
		}
		else
		{
			Log.w("SoundPool", "No sound pool exists");
		}
		return retVal;
	}
	
	/**
	 * Returns 1 when play() did not throw. The stream ID it produces is not passed back to the
	 * caller. A looping sound repeats until it is stopped; every sound plays at normal rate.
	 */
	public static int androidSoundPlay(int sound, int looping, float leftvolume, float rightvolume)
	{
		// Exceptions and Errors are both caught, so a bad sound ID or a missing pool gives 0
		// rather than a crash.
		boolean result = false;
		try
		{
			sZallavikRenderer.mSoundPool.play(sound, leftvolume, rightvolume, 1, looping != 0 ? -1 : 0, 1);
			result = true;
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
		return result ? 1 : 0;
	}
	
	/**
	 * Returns 0 for every stream ID.
	 */
	public static int androidSoundIsPlaying(int streamID)
	{
		return 0;
	}

	/**
	 * Returns 1 whether or not the stream ID was playing.
	 */
	public static int androidSoundStop(int streamID)
	{
		sZallavikRenderer.mSoundPool.stop(streamID);
		return 1;
	}

	
	/**
	 * Reuses the player kept for this filename. If that player is still playing, it returns 1
	 * without restarting it or changing its volume. Otherwise it resets the player, reloads the
	 * asset, prepares it synchronously and starts it. The list lock is held across prepare(), so
	 * other music calls wait. Example: play "a.ogg", then play it again while it runs (returns 1
	 * at once), stop it, and play it a third time, which resets and restarts the same player.
	 */
	public static int androidMusicPlay(String filename, int looping, float leftvolume, float rightvolume)
	{
		synchronized (sZallavikRenderer.mMediaPlayers)
		{
			boolean oldPlayer = false;
			MediaPlayer mp = null;
			try
			{
				for (int i = 0; i < sZallavikRenderer.mMediaPlayersFilenames.size(); i++)
				{
					if (sZallavikRenderer.mMediaPlayersFilenames.get(i).equals(filename))
					{
						mp = sZallavikRenderer.mMediaPlayers.get(i);
						oldPlayer = true;
						if (mp.isPlaying())
							return 1;
					}
				}
				if (!oldPlayer)
				{
					mp = new MediaPlayer();
				}
				else
				{
					// reset() returns a used player to its idle state, which MediaPlayer requires
					// before setDataSource can be called again.
					mp.reset();
				}
				
				mp.setOnCompletionListener(null);

				// openFd works only for assets stored uncompressed in the package; for other
				// assets it throws IOException, and the method returns 0.
				AssetFileDescriptor fd = FullscreenActivity.assetManager.openFd(filename);
				mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());            
				fd.close();
	            if (looping != 0)
	            	mp.setLooping(true);
	            mp.setVolume(leftvolume, rightvolume);
	            mp.prepare();
	            mp.start();
	            
	            // A new player is recorded only after it started. A failed first play leaves no
	            // entry, and its player is released.
	            if (!oldPlayer)
	            {
		            sZallavikRenderer.mMediaPlayers.add(mp);
		            sZallavikRenderer.mMediaPlayersFilenames.add(filename);
	            }
			} catch (IOException e)
			{
				Log.w("MediaPlayer", e.getLocalizedMessage());
				if (!oldPlayer && mp != null)
					mp.release();
				return 0;
			}
			catch (Error e)
			{
				Log.w("MediaPlayer", e.getLocalizedMessage());
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Returns 0 for a filename that has never been played successfully.
	 */
	public static int androidMusicIsPlaying(String filename)
	{
		synchronized (sZallavikRenderer.mMediaPlayers)
		{
			for (int i = 0; i < sZallavikRenderer.mMediaPlayersFilenames.size(); i++)
			{
				if (sZallavikRenderer.mMediaPlayersFilenames.get(i).equals(filename))
					return sZallavikRenderer.mMediaPlayers.get(i).isPlaying() ? 1 : 0;
			}
		}
		return 0;
	}

	/**
	 * Stops the player but keeps it in the lists, so the next androidMusicPlay for this file
	 * resets and reuses it. Returns 0 when no player exists for the filename.
	 */
	public static int androidMusicStop(String filename)
	{
		synchronized (sZallavikRenderer.mMediaPlayers)
		{
			for (int i = 0; i < sZallavikRenderer.mMediaPlayersFilenames.size(); i++)
			{
				if (sZallavikRenderer.mMediaPlayersFilenames.get(i).equals(filename))
				{
					sZallavikRenderer.mMediaPlayers.get(i).stop();
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Uses the asset's byte length, cast to int, as the existence answer. A missing asset gives 0,
	 * and so does a present but empty one.
	 */
	public static int androidExistsSound(String filename)
	{
		int retVal = 0;
		try
		{
			AssetFileDescriptor fd = FullscreenActivity.assetManager.openFd(filename);
			retVal = (int) fd.getLength();
			fd.close();
		}
		catch (IOException e)
		{
			retVal = 0;
		}
		catch (Error e)
		{
			retVal = 0;
		}
		return retVal;
	}
	
	/**
	 * Opens the URL with whatever app handles ACTION_VIEW; when none exists the failure is only
	 * logged.
	 */
	public static void openURL (String url)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
	    	i.setData(Uri.parse(url));
	    	FullscreenActivity.instance.startActivity(i);
		}
		catch(ActivityNotFoundException e)
		{
			Log.w("ZallavikRenderer", e.toString());
		}
		catch(Error e)
		{
			//not handled right now
		}
	}
	
	
	/**
	 * Encodes the string as ISO-8859-15 bytes and decodes those bytes with the platform default
	 * charset. Characters that ISO-8859-15 cannot represent are replaced during encoding. Plain
	 * ASCII such as "abc" comes back unchanged. If the charset is unsupported, the input is
	 * returned as it is.
	 */
	public static String convertFromUTF8(String s)
	{
	    String out = null;
	    try
	    {
	        out = new String(s.getBytes("ISO-8859-15"));
	    }
	    catch (UnsupportedEncodingException e)
	    {
	        return s;
	    }
	    return out;
	}
	
	/**
	 * Returns 0 and changes nothing while another question is open. Otherwise it resets the answer
	 * state, marks a question as open and posts the dialog, returning 1 before the dialog appears.
	 * The dialog cannot be dismissed with the back key, so only its two buttons finish it. Accept
	 * stores the typed text; cancel stores "" with wasAnswered false.
	 */
	public static int tiaAsk(String identifier, String title, String message, String cancel, String accept, int alertViewStyle, int keyboardStyle)
	{
	    if (tiaAsking)
	        return 0;
	   
	    tiaIdentifier = identifier;
	    tiaYesNoQuestion = false;
	    tiaWasAnswered = false;
	    tiaAnswer = "";
	    tiaAsking = true;
	 
	    title = convertFromUTF8(title);
	    message = convertFromUTF8(message);
	    cancel = convertFromUTF8(cancel);
	    accept = convertFromUTF8(accept);
	 
    	final String titleText = title;
    	final String messageText = message;
    	final String cancelText = cancel;
    	final String acceptText = accept;
	    FullscreenActivity.instance.runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
	        	try {
	        		final EditText input = new EditText(FullscreenActivity.instance);
    	        	if (alertViewStyle == 1) // 1 means secure text input
    	        	{
    	        		input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    	        		input.setTransformationMethod(new PasswordTransformationMethod());
    	        	}
    	        	if (keyboardStyle == 7) // 7 means e-mail address keyboard
    	        	{
    	        		// This replaces the type set for secure input, because setInputType
    	        		// overwrites.
    	        		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	        	}
	        		if (input != null && FullscreenActivity.context != null)
	        		{
	        			new AlertDialog.Builder(FullscreenActivity.context).setTitle(titleText).setMessage(messageText)
	        			.setView(input).setCancelable(false)
	        			.setPositiveButton(acceptText,
	        			new DialogInterface.OnClickListener()
	        			{
	        				// Fields are written with tiaTransmit last, so by the time onDrawFrame
	        				// sees the flag, the identifier and answer are already in place.
	        				public void onClick(DialogInterface dialog, int whichButton)
	        				{
	        					tiaIdentifier = identifier;
	        			        tiaWasAnswered = true;
	        			        tiaAnswer = input.getText().toString();
	        			        tiaAsking = false;
	        			        tiaTransmit = true;
	        				}
	        			})
	        			.setNegativeButton(cancelText,
	        			new DialogInterface.OnClickListener()
	        			{
	        				public void onClick(DialogInterface dialog, int whichButton)
	        				{
	        				    tiaIdentifier = identifier;
	        			        tiaWasAnswered = false;
	        			        tiaAnswer = "";
	        			        tiaAsking = false;
	        			        tiaTransmit = true;
	        				}
	        			}).show();
	        		}
	        	} catch (Exception ex)
	        	{
	        		Log.w("ZallavikRenderer", ex.toString());
	        		ex.printStackTrace();
	        	}
	        }
	    });
	    return 1;
	}
	

	/**
	 * Yes/no version of tiaAsk. Both buttons set wasAnswered to 1, and the choice is carried in
	 * the answer: "1" for accept, "0" for cancel.
	 */
	public static int tiaAskWithoutTextInput(String identifier, String title, String message, String cancel, String accept)
	{
	    if (tiaAsking)
	        return 0;
	   
	    tiaIdentifier = identifier;
	    tiaYesNoQuestion = true;
	    tiaWasAnswered = false;
	    tiaAnswer = "";
	    tiaAsking = true;
	 
	    title = convertFromUTF8(title);
	    message = convertFromUTF8(message);
	    cancel = convertFromUTF8(cancel);
	    accept = convertFromUTF8(accept);
	 
    	final String titleText = title;
    	final String messageText = message;
    	final String cancelText = cancel;
    	final String acceptText = accept;
	    FullscreenActivity.instance.runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
				new AlertDialog.Builder(FullscreenActivity.context).setTitle(titleText).setMessage(messageText)
				.setCancelable(false)
				.setPositiveButton(acceptText,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						tiaIdentifier = identifier;
				        tiaWasAnswered = true;
				        tiaAnswer = "1";
				        tiaAsking = false;
				        tiaTransmit = true;
					}
				})
				.setNegativeButton(cancelText,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					    tiaIdentifier = identifier;
				        tiaWasAnswered = true;
				        tiaAnswer = "0";
				        tiaAsking = false;
				        tiaTransmit = true;
					}
				}).show();
	        }
	    });
	    return 1;
	}
	

	/**
	 * A one-button notice that leaves the tia state alone, so it can open while a question is
	 * pending. Nothing is reported back to the engine.
	 */
	public static void tiaAlert(String title, String message, String okay)
	{
	 
	    title = convertFromUTF8(title);
	    message = convertFromUTF8(message);
	    okay = convertFromUTF8(okay);
	 
    	final String titleText = title;
    	final String messageText = message;
    	final String acceptText = okay;
	    FullscreenActivity.instance.runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
				new AlertDialog.Builder(FullscreenActivity.context).setTitle(titleText).setMessage(messageText)
				.setPositiveButton(acceptText,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).show();
	        }
	    });
	}
	

	/**
	 * The getters in this group let the engine poll the answer instead of waiting for
	 * nativeTextInputAlertCallback.
	 */
	public static int tiaWasAnswered()
	{
	    return tiaWasAnswered ? 1 : 0;
	}
	
	static String tiaGetAnswer()
	{
	    return tiaAnswer;
	}
	
	static String tiaGetIdentifier()
	{
	    return tiaIdentifier;
	}

	/**
	 * Besides a button press, this is the only code that clears tiaAsking. It leaves tiaTransmit
	 * alone, so an answer already queued is still delivered on the next frame.
	 */
	static void tiaReset()
	{
	    tiaIdentifier = "";
	    tiaYesNoQuestion = false;
	    tiaWasAnswered = false;
	    tiaAnswer = "";
	    tiaAsking = false;
	}
	

	/**
	 * Opens the active session and allows login UI. Each time the callback sees an open session,
	 * it sends an asynchronous /me request that later fills the three profile strings. It returns
	 * 1 in every case; an exception while opening triggers facebookLogout.
	 */
	static int facebookLogin()
	{
		try
		{
		    Session.openActiveSession(FullscreenActivity.instance, true, new Session.StatusCallback()
		    {

		        @Override
		        public void call(Session session, SessionState state, Exception exception)
		        {
		            if (session.isOpened())
		            {
		                // make request to the /me API
		                sFacebookTransmitting = true;
		                Request.newMeRequest(session, new Request.GraphUserCallback()
		                {
		                    @Override
		                    public void onCompleted(GraphUser user, Response response)
		                    {
		                        if (user != null)
		                        {
		                            sFacebookUserID = user.getId();
		                            sFacebookUserName = user.getUsername();
		                            sFacebookRealName = user.getName();
		                            sFacebookTransmitting = false;
		                        }
		                    }
		                }).executeAsync();
		            }
		        }
		    });
		}
		catch(Exception e)
		{
			facebookLogout();
		}
	    return 1;
	}
	
	/**
	 * The cached token is cleared before the session is closed, so the next login has to
	 * authenticate again.
	 */
	static void facebookLogout()
	{
	    Session session = Session.getActiveSession();
	    if (session != null)
	    {
	    	session.closeAndClearTokenInformation();
		    session.close();
	    }
	}
	
	static int facebookIsLoggedIn()
	{
	    Session session = Session.getActiveSession();
	    if (session != null && session.isOpened())
	        return 1;
	    else
	        return 0;
	}
	
	/**
	 * Example: with an open session and the /me response already received, this gives 1; with the
	 * same session while the request is still outstanding, it gives 0.
	 */
	static int facebookIsDataAvailable()
	{
	    return ((facebookIsLoggedIn() > 0) && (!sFacebookTransmitting)) ? 1 : 0;
	}
	
	static void facebookDebugOutputUserData()
	{
	}
	
	static String facebookGetUserID()
	{
	    return sFacebookUserID;
	}
	
	static String facebookGetUserName()
	{
	    return sFacebookUserName;
	}
	
	static String facebookGetRealName()
	{
	    return sFacebookRealName;
	}
	
	/**
	 * Calls facebookLogin first, then checks the session state straight away. If the session is
	 * not open yet, nothing is requested and 0 is returned, so the engine has to call again. When
	 * it is open, the lists are reset and an asynchronous friend request asks for id, name and
	 * username; its callback fills the lists and then sets the retrieved flag.
	 */
	static int facebookRetrieveFriends()
	{
	    facebookLogin();
	    if (facebookIsLoggedIn() != 0)
	    {
	        sFacebookRetrieveFriends = true;
	        sFacebookFriendsWereRetrieved = false;
	        sFacebookFriendsID = new ArrayList<String>();
	        sFacebookFriendsUserName = new ArrayList<String>();
	        sFacebookFriendsRealName = new ArrayList<String>();

			try
			{
			    Session.openActiveSession(FullscreenActivity.instance, true, new Session.StatusCallback()
			    {
			        // callback when session changes state
			        @Override
			        public void call(Session session, SessionState state, Exception exception)
			        {
			            if (session.isOpened())
			            {
			                // request the friend list
			            	Request friendRequest = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback()
			    	        {

			    	            @Override
			    	            public void onCompleted(List<GraphUser> users, Response response)
			    	            {
			    	                if (users == null) // the request failed; the friends stay unretrieved
			    	                    return;
			    	                Iterator<GraphUser> iter = users.iterator();
			    	                while (iter.hasNext())
			    	                {
			    	                	GraphUser gu = iter.next();
			    	                    sFacebookFriendsID.add(gu.getId());
			    	                    sFacebookFriendsUserName.add(gu.getUsername());
			    	                    sFacebookFriendsRealName.add(gu.getName());
			    	                }
			    	                sFacebookFriendsWereRetrieved = true;
			    	            }
			    	        });
			                Bundle params = new Bundle();
			                params.putString("fields", "id, name, username");
			                friendRequest.setParameters(params);
			                friendRequest.executeAsync();
			            }
			        }
			    });
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.v("FacebookIntegration", e.toString());
			}
			return 1;
	    }
	    return 0;
	}
	
	static int facebookWereFriendsRetrieved()
	{
	    return sFacebookFriendsWereRetrieved ? 1 : 0;
	}
	
	static int facebookCountFriends()
	{
	    // Example: with 3 friends retrieved, indexes 0 to 2 return entries, while index 3 or -1
	    // returns "". Before retrieval finishes, every index returns "".
	    return sFacebookFriendsWereRetrieved ? sFacebookFriendsID.size() : 0;
	}
	
	static String facebookGetFriendID(int index)
	{
	    return ((index >= 0) && (index < facebookCountFriends())) ? sFacebookFriendsID.get(index) : "";
	}
	
	static String facebookGetFriendUserName(int index)
	{
	    return ((index >= 0) && (index < facebookCountFriends())) ? sFacebookFriendsUserName.get(index) : "";
	}
	
	static String facebookGetFriendRealName(int index)
	{
	    return ((index >= 0) && (index < facebookCountFriends())) ? sFacebookFriendsRealName.get(index) : "";
	}
	
	/**
	 * Long.valueOf throws on a non-numeric idStr. An id above 0 addresses the request to that
	 * user; otherwise no recipient is set in the request. On success or cancel, a counter in
	 * preferences goes up by one: the single counter when an id was given, otherwise the multiple
	 * counter. For example "2" becomes "3". The new value is only queued until preferencesCommit.
	 */
	static void facebookInviteFriend(String idStr, String msgText)
	{
		final long id = Long.valueOf(idStr);
	    final Bundle params = new Bundle();
	    if (id > 0)
	    {
	        params.putString("to", String.valueOf(id));
	    }
	    if (msgText.length() > 0)
	    {
	        params.putString("message", msgText);
	    }
        
        FullscreenActivity.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	WebDialog dialog = (new WebDialog.Builder(FullscreenActivity.instance, Session.getActiveSession(), "apprequests", params))
            	.setOnCompleteListener(new WebDialog.OnCompleteListener()
                {
                    @Override
                    public void onComplete(Bundle values, FacebookException error)
                    {
                    	if (error == null || error instanceof FacebookOperationCanceledException)
                    	{
                    		// TODO: error handling
                            if (id > 0)
                            	preferencesStore("__facebookInvitesSingle", String.valueOf(Integer.parseInt(preferencesRestore("__facebookInvitesSingle", "0")) + 1));
                            else
                            	preferencesStore("__facebookInvitesMultiple", String.valueOf(Integer.parseInt(preferencesRestore("__facebookInvitesMultiple", "0")) + 1));
                    	}
                    }
                }).build();
            	Window dialogWindow = dialog.getWindow();
            	// Makes the request dialog's window fullscreen before it is shown.
            	dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.show();
            }
        });
	}
	
	/**
	 * Only touches the ad view when it exists; the change runs on the UI thread, and any exception
	 * there is ignored.
	 */
	static void adhandlerEnable()
	{
		if (FullscreenActivity.instance.mAdView != null)
		{
			FullscreenActivity.instance.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						if (sAdInit == false)
						{
							sAdInit = true;
						}
						FullscreenActivity.instance.mAdView.setVisibility(View.VISIBLE);
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
	}
	static void adhandlerDisable()
	{
		if (FullscreenActivity.instance.mAdView != null)
		{
			FullscreenActivity.instance.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						FullscreenActivity.instance.mAdView.setVisibility(View.INVISIBLE);
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
	}
	static void adhandlerRefresh()
	{
		if (FullscreenActivity.instance.mAdView != null)
		{
			FullscreenActivity.instance.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Each call asks for a new ad with a default request.
						AdRequest adRequest = new AdRequest();
						FullscreenActivity.instance.mAdView.loadAd(adRequest);
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
	}
	
	
	/**
	 * Uses cb without a null check; the constructor assigns it.
	 */
	static void adhandlerShowChartboostMoreApps()
	{
	    cb.showMoreApps();
	}
	
	
	/**
	 * Combines three strings into a UUID. The high 64 bits come from the hash of the Android ID.
	 * The low 64 bits put the device-ID hash in the upper half and OR in the SIM serial hash.
	 * Concatenating with "" turns a null value into the text "null".
	 */
	public static String getDeviceID() {
		TelephonyManager tm =
		(TelephonyManager) FullscreenActivity.context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(FullscreenActivity.context.getContentResolver(),
		Settings.Secure.ANDROID_ID);
		UUID deviceUuid =
		new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	/**
	 * Example: manufacturer "Acme" with model "Acme X1" gives "Acme X1", and model "X1" gives
	 * "Acme X1" as well. A non-empty product "x1" then adds " (x1)".
	 */
	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String output = "";
		if (model.startsWith(manufacturer))
			output = model;
		else
			output += manufacturer + " " + model;
		if (Build.PRODUCT.length() > 0)
			output += " (" + Build.PRODUCT + ")";
		return output;
	}
	
	/**
	 * Example: API level 19 gives "android-19".
	 */
	public static String getOSVersion() {
		return "android-" + Build.VERSION.SDK_INT;
	}
	
	public static String getLanguageCode() {
		return FullscreenActivity.context.getResources().getConfiguration().locale.getLanguage();
	}
	
	public static String getCountryCode() {
		return FullscreenActivity.context.getResources().getConfiguration().locale.getCountry();
	}
	
	public static String getPackageName() {
		return FullscreenActivity.context.getPackageName();
	}
	
	/**
	 * Returns "unknown" when the package lookup throws.
	 */
	public static String getAppVersion() {
		String version = "unknown";
		try {
			PackageInfo pInfo = FullscreenActivity.context.getPackageManager().getPackageInfo(FullscreenActivity.context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}


	/**
	 * Changes are only added to the shared editor; nothing is written until preferencesCommit.
	 * Every failure is ignored.
	 */
	public static void preferencesStore(String setting, String value)
	{
		try
		{
			if (ZallavikRenderer.sZallavikRenderer.preferences == null)
			{
				ZallavikRenderer.sZallavikRenderer.preferences = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.context);
				ZallavikRenderer.sZallavikRenderer.editor = ZallavikRenderer.sZallavikRenderer.preferences.edit();
			}
			
			// committed later via preferencesCommit()
			ZallavikRenderer.sZallavikRenderer.editor.putString(new String (setting), new String (value));
		} catch (Exception ex)
		{
		} catch (Error err)
		{
		}
		
	}
	/**
	 * Reads committed values only, so a value stored but not yet committed is not seen. If the
	 * read throws, the result is "" rather than defaultvalue.
	 */
	public static String preferencesRestore(String setting, String defaultvalue)
	{
		String retVal = "";
		try
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.context);
			retVal = pref.getString(new String (setting), new String (defaultvalue));
		} catch (Exception ex)
		{
		} catch (Error err)
		{
		}
		return retVal;
	}
	
	/**
	 * Returns 1 only when stores are waiting. It commits them synchronously and drops the editor,
	 * so the next store starts a new batch. With nothing pending, it returns 0.
	 */
	public static int preferencesCommit()
	{
		int retVal = 0;
		try
		{
			if (ZallavikRenderer.sZallavikRenderer.preferences != null)
			{
				ZallavikRenderer.sZallavikRenderer.editor.commit();
				ZallavikRenderer.sZallavikRenderer.preferences = null;
				ZallavikRenderer.sZallavikRenderer.editor = null;
				retVal = 1;
			}
		} catch (Exception ex)
		{
		} catch (Error err)
		{
		}
		return retVal;
	}

	/**
	 * Hides the banner before showing the interstitial; the banner stays hidden until
	 * adhandlerEnable makes it visible again.
	 */
	public static void showFullscreenBanner()
	{
		Log.v("ZallavikRenderer", "showFullscreenBanner()");
		if (cb != null)
		{
			if (FullscreenActivity.instance.mAdView != null)
			{
				FullscreenActivity.instance.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							FullscreenActivity.instance.mAdView.setVisibility(View.INVISIBLE);
						}
						catch (Exception ex)
						{
						}
					}
				});
			}
			cb.showInterstitial();
		}
	}

	/**
	 * Asks billing to buy the product. A paid purchase is confirmed to the engine on the next
	 * frame; an unpaid one confirms nothing.
	 */
	public static void androidPurchase(final String productID)
	{
		FullscreenActivity.instance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A paid result is added under the same lock that onDrawFrame uses to drain the
				// purchase list.
				FullscreenActivity.instance.mInAppBilling.purchase(productID, new InAppBilling.PurchaseListener()
				{
					public void onPurchaseFinished(String productId, boolean paid)
					{
						if (paid)
						{
							synchronized (sZallavikRenderer.mNextFrameConfirmPurchase)
							{
								sZallavikRenderer.mNextFrameConfirmPurchase.add(productId);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Does nothing; androidMusicPlay sets each player's completion listener to null.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0)
	{
	}
	
	/**
	 * Methods implemented by the native engine. They are static, so they act on engine-wide state
	 * rather than on this renderer.
	 */
	protected static native void nativeCreate(AssetManager assetMgr);
	protected static native void nativeInit();
	protected static native void nativeResize(int w, int h, float ratio);
	protected static native void nativeUpdateAndRender();
	protected static native void nativeUpdate();
	protected static native void nativeBeginFrame();
	protected static native void nativeRender();
	protected static native void nativeFinishFrame();
	protected static native void nativePause();
	protected static native void nativeResume();
	protected static native void nativeConfirmPurchase(String productID);
	protected static native int nativeProductIdentifierIsRegisteredConsumable(String productID);
	protected static native void nativeResetState();
	protected static native void nativeClearFrame();
	protected static native void nativeCheckForGLError();
	protected static native void nativeTest();
	/**
	 * The parameters mirror the MotionEvent fields in the order that onDrawFrame passes them.
	 */
	protected static native void nativeMotionEvent(float x, float y, int type, int hset, float hx, float hy, int i);
	protected static native void nativeDone();
	protected static native int nativeAppWillExitOnHardwareBackPressed();
	protected static native void nativeOnHardwareBackPressed();
	protected static native void nativeTextInputAlertCallback(String identifier, int wasAnswered, String answer, int asking);
	
	
	/***************************************************************************************************/
	/* ANTI-ROOTING                                                                                    */
	/***************************************************************************************************/
	static public enum SHELL_CMD {
	    /**
	     * Command given as an argument array, so exec runs the program directly without shell
	     * parsing.
	     */
	    check_su_binary(new String[] { "/system/xbin/which", "su" });

	    String[] command;

	    SHELL_CMD(String[] command) {
	        this.command = command;
	    }
	}
	
	/**
	 * Returns 42 when any root check matches and 0 otherwise. Evaluation stops at the first match,
	 * so the shell command runs only when the first two checks fail.
	 */
	public static int getLAD() {
		return (checkRootMethod1() || checkRootMethod2() || checkRootMethod3()) ? 42 : 0;
	}
	
	public static boolean isDeviceRooted() {
		return (checkRootMethod1() || checkRootMethod2() || checkRootMethod3());
	}

	public static boolean checkRootMethod1() {
		// Checks whether the build tags contain "test-keys".
		String tags = android.os.Build.TAGS;
		return (tags != null && tags.contains("test-keys"));
	}

	/**
	 * Checks whether the file at that fixed path exists; any exception counts as not found.
	 */
	public static boolean checkRootMethod2() {
		try {
			return ((new File("/system/app/Superuser.apk")).exists());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null result (the process could not start) and empty output both count as not rooted.
	 */
	public static boolean checkRootMethod3() {
		ArrayList<String> response = executeCommand(SHELL_CMD.check_su_binary);
		return (response != null && !response.isEmpty());
	}

	// Executes UNIX command.
	public static ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
		String line = null;
		ArrayList<String> fullResponse = new ArrayList<String>();
		Process localProcess = null;
		try {
			localProcess = Runtime.getRuntime().exec(shellCmd.command);
		} catch (Exception e) {
			return null;
		}
		BufferedWriter out = new BufferedWriter(
				new OutputStreamWriter(localProcess.getOutputStream()));
		BufferedReader in =
				new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
		try {
			while ((line = in.readLine()) != null) {
				fullResponse.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		localProcess.destroy();
		return fullResponse;
	}
}
