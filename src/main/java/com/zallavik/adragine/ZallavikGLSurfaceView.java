package com.zallavik.adragine;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view. It creates its renderer and queues touch input for it; the renderer hands
 * the queue to the engine at the start of the next frame.
 */
public class ZallavikGLSurfaceView extends GLSurfaceView
{
	public ZallavikRenderer mRenderer;

	public ZallavikGLSurfaceView(Context context)
	{
		super(context);
		mRenderer = new ZallavikRenderer(this);
		setRenderer(mRenderer);
	}

	/**
	 * Queues one event per pointer that the touch concerns: every pointer for a move, otherwise
	 * the pointer that went down or up. The type is the action (down, up, move or cancel), the
	 * previous position is the last one in the history, and hset tells whether there is one.
	 */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == android.view.MotionEvent.ACTION_POINTER_DOWN)
			action = android.view.MotionEvent.ACTION_DOWN;
		if (action == android.view.MotionEvent.ACTION_POINTER_UP)
			action = android.view.MotionEvent.ACTION_UP;
		int history = event.getHistorySize();
		synchronized (mRenderer.mNextFrameMotionEvent)
		{
			for (int p = 0; p < event.getPointerCount(); p++)
			{
				if (action != android.view.MotionEvent.ACTION_MOVE && p != event.getActionIndex())
					continue;
				ZallavikRenderer.MotionEvent e = new ZallavikRenderer.MotionEvent();
				e.x = event.getX(p);
				e.y = event.getY(p);
				e.type = action;
				e.hset = history > 0 ? 1 : 0;
				if (history > 0)
				{
					e.hx = event.getHistoricalX(p, history - 1);
					e.hy = event.getHistoricalY(p, history - 1);
				}
				e.i = event.getPointerId(p);
				mRenderer.mNextFrameMotionEvent.add(e);
			}
		}
		return true;
	}
}
