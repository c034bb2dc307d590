package com.rennonex.app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import unnamed.Animation;
import unnamed.Animatable;
import unnamed.CanvasRenderer;
import unnamed.LogFacade;
import unnamed.RendererHolder;
import unnamed.UiThreadHelper;

/**
 *
 * AnimationView is a View that renders animation objects (see Animation).
 * Call the play() method to start playback.
 *
 */
public class AnimationView extends View implements Animatable 
{  
	
	/**
	 * animContext and drawContext are replaced by initContext() on every start, so no renderer
	 * state carries over from one animation to the next.
	 */
	protected RendererHolder animContext;
    private Animation activeAnimation;    
    protected CanvasRenderer drawContext; 
    private final Object renderSyncObject = new Object();
	protected long startTime;
   
    public AnimationView(Context context) 
    {
        super(context);
    }
    
    public AnimationView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    public AnimationView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }
    
    protected void initContext()
    {
    	drawContext = new CanvasRenderer(getContext());
    	animContext = new RendererHolder(drawContext);
    }
  
    @Override
    protected void onDraw(final Canvas canvas) 
    {
        super.onDraw(canvas);
        // This lock is shared with update(), so a stop cannot land between the finished check and
        // the draw of a frame.
        synchronized (renderSyncObject) 
        {
            Animation currentAnim = activeAnimation;
            if (currentAnim != null) 
            {
                if (!currentAnim.isFinished()) 
                {
                	drawContext.setCanvas(canvas);
                	// Update with elapsed time in milliseconds
                    currentAnim.update ((int)(System.currentTimeMillis() - this.startTime));
                    currentAnim.setRenderer(drawContext);
                    // Requests the next onDraw, so frames keep coming until the animation reports
                    // finished.
                    invalidate();
                } 
                else 
                {               
                    LogFacade.info ("[ANIMPLAYER] animation complete");
                    setVisibility(View.INVISIBLE);
                    currentAnim.stop();                    
                    // Clearing the field makes getActiveAnimation() return null, which is what
                    // lets a new animation be played.
                    activeAnimation = null; // indicate to allow new animation
                }
            }
        }
    }
    
    /**
	 * Internal - called from UI- or other thread. 
	 * Initializes the animation and brings this View to the top on the UI thread. 
	 * 
     * @param node Animation to play
     * @param callback Will be called on the UI thread once the View has been shown
     */
    private void startAnimation (Animation node, Runnable callback) 
    {	    	
    	ViewParent parent = getParent ();
    	// When the view has no ViewGroup parent, nothing happens at all: no animation is set and
    	// the callback never runs.
    	if (parent instanceof ViewGroup) 
    	{  
    		synchronized (renderSyncObject)
    		{
    			initContext();
    			startTime = System.currentTimeMillis();
    			// Uses the view's current size, which is 0 x 0 if it has not been laid out yet.
    			node.init(animContext, getWidth(), getHeight(), 0);
    			activeAnimation = node;
    		}
    		final ViewGroup group = (ViewGroup)parent;
    		final Runnable fcallback = callback;
    		// View changes must happen on the UI thread, because this method can be called from
    		// the thread started in play(node, callback).
    		UiThreadHelper.runOnUiThread (group, new Runnable ()
    		{
    			@Override
				public void run () 
    			{
    				// The only way to bring a view to top is to remove it and re-add it.
    				int childIndex = group.indexOfChild(AnimationView.this);
                    group.removeView(AnimationView.this);                        
                    setVisibility(View.VISIBLE);
                    group.addView(AnimationView.this, childIndex);
    				invalidate();
    				// The callback runs only after the view is attached again and visible.
    				if (fcallback != null)
    					fcallback.run();
    			}  
    		});
    	} 
    }
    
	@Override
	public void play (Animation node) 
    {
		// Runs startAnimation on the caller's thread.
		startAnimation (node, null);
    }

	@Override
	public void play (final Animation node, final Runnable callback) 
    {
		// Starting on a new thread means the caller does not wait for initialization. The callback
		// itself still runs on the UI thread.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				startAnimation (node, callback);
			}
		}).start();
    }
    
    /**
	 * Stops the active animation and hides this View.
	 */
	@Override
	public void update() 
    {
		synchronized (renderSyncObject) 
		{
	        if (activeAnimation != null) 
	        {
	            activeAnimation.stop();
	        }
	        activeAnimation = null;
	        // Hiding is posted to the UI thread, since update() may be called from any thread.
	        UiThreadHelper.runOnUiThread(AnimationView.this, new Runnable ()
	        {
	        	public void run ()
	        	{
	        		setVisibility(View.INVISIBLE);
	        	}
	        });
		}
    }
    
    /**
	 * Returns the RendererHolder object associated with this AnimationView.
	 */
	public RendererHolder getAnimContext()
    {
    	return animContext;
    }
    
    /**
	 * Returns the Animation that is currently being played (or null).
	 * 
	 */
	@Override
	public Animation getActiveAnimation() 
    {
    	return activeAnimation;
    }
    
    /**
     * Exposes the lock so subclasses can synchronize with onDraw and update().
     */
    protected Object getRenderSyncObject() 
    {
    	return renderSyncObject;
    }
}
