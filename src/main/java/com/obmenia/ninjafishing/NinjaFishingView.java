/*
 * Hosts the native game in a GLSurfaceView. The one-argument constructor registers the view as
 * NativeEventListener and installs an OpenGL ES 1.x context factory and a renderer. On the GL
 * thread, the first surface change starts the game through NinjaFishingLib.init, later changes
 * reinitialise the context, a recreated surface reloads textures, and each frame runs one native
 * update. Touches reach the native side as press, move and release events; pause and resume reach
 * it only after the game has started. The static gameStarted flag is shared by every instance.
 */
package com.obmenia.ninjafishing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * This view can also be used to capture touch events, such as a user
 * interacting with drawn objects.
 */
public class NinjaFishingView extends GLSurfaceView implements NinjaFishingLib.NativeEventListener{

	/**
	 * Points at the most recently constructed view; both constructors set it.
	 */
	static NinjaFishingView instance = null;
	static String TAG = "NinjaFishingView";
	private static boolean gameStarted = false;
	
	private NinjaFishingView.Renderer mRenderer;
	long mLastTouchTime = 0;
	private static boolean limitFPS = false;
	private static long FPS = 30;
	/**
	 * Frame budget in milliseconds by integer division: 1000/30 = 33.
	 */
	private static long speed_limit = 1000/FPS;
	
	public NinjaFishingView(Context context) {
		
		super(context);
		
		setId(1009);
		
		instance = this;
		
		NinjaFishingLib.setListener(this);
		
				init();
	}
	
	public NinjaFishingView(Context context, boolean multisamplingEnabled, int samples, int format) {
		
		super(context);
		
		setId(1009);
		
		instance = this;
	}
	
    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true tells the input method framework that this view accepts text, so a soft
        // keyboard can be opened for it.
        return true;
    }
	
	/**********************************************/
	/*    NativeEventListener                     */
	/**********************************************/

	public void displayBrowserForURL(String urlString){
		// Builds a browsable view intent from the parsed URL and starts it from the activity
		// instance, letting the system pick the handler.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri uri = Uri.parse(urlString);
		i.setData(uri);
		NinjaFishingActivity.getInstance().startActivity(i);

	}
	public void showResetAlert() {
		
		NinjaFishingActivity.showResetAlert();
	}
	
	public void showWallPostAlert() {
		
		NinjaFishingActivity.showWallPostAlert();
	}
	
	public void showWallPostScoreAlert(int score) {
		
		NinjaFishingActivity.showWallPostScoreAlert(score);
		
	}

	public void vibrate() {

		NinjaFishingActivity.vibrate();

	}
	public boolean vibrationEnabled() {
		return NinjaFishingActivity.vibrationEnabled();
	}

	public void openDashboard() {
		
		NinjaFishingActivity.getInstance().openDashboard();
	}

 	
    private void init() {
    	
        // Setup the context factory for OpenGL ES 1.x rendering.
        // See ContextFactory class definition below
        setEGLContextFactory(new ContextFactory());

        // Set the renderer responsible for frame rendering
        mRenderer = new NinjaFishingView.Renderer();
        setRenderer(mRenderer);
        
        // Being focusable in touch mode lets key events reach dispatchKeyEvent.
        setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
    }
    
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            checkEglError("Before eglCreateContext", egl);
            // Attributes are key/value pairs ended by EGL_NONE; client version 1 asks for an
            // OpenGL ES 1.x context.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns and clears one error per call, so the loop logs each pending error
        // until EGL_SUCCESS.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    private static class Renderer implements GLSurfaceView.Renderer {

        public void onDrawFrame(GL10 gl) {
          // Runs the native game loop
          
          	if (limitFPS) {
          		// With the 33 ms budget, an update that takes 20 ms is followed by a 13 ms sleep;
          		// one that takes 40 ms gets none.
          		long tnow = SystemClock.uptimeMillis();

          	    NinjaFishingLib.update();

          	    long tafter = SystemClock.uptimeMillis();
          	    if ( speed_limit > 0 ) 
          	    {
              	    long tsleep = speed_limit - (tafter-tnow);
              	    if ( tsleep > 0 ) 
              	    {
              	    	SystemClock.sleep(tsleep);
              	    }
          	    }
          	} else {
          		NinjaFishingLib.update();
		  	}

        }
        
        public void onSurfaceChanged(GL10 gl, int width, int height) {
      	  
      	  Log.i("NinjaFishingLib", "SURFACE CHANGED! Width: " + width + " Height: " + height);
      	  
      	  // gameStarted turns true only after init returns and before onGameStart, so the pause,
      	  // resume and texture-reload guards skip the native side until the game exists.
      	  if(!gameStarted){
      		  Log.i("NinjaFishingLib", "INIT GAME!");
                NinjaFishingLib.init(width, height, NinjaFishingActivity.getInstance().getFilesDir().getAbsolutePath());
            	gameStarted = true;
				NinjaFishingActivity.getInstance().onGameStart();
      	  }else{
      		  Log.i("NinjaFishingLib", "REINITIALIZE CONTEXT!");
      		  NinjaFishingLib.reinitializeContext(width, height);
      	  }
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.i("NinjaFishingLib", "SURFACE CREATED!");
            // GLSurfaceView calls this before onSurfaceChanged, so on the first creation the game
            // is not started and nothing reloads; a surface created again later reloads textures
            // into the new context.
            if(gameStarted){
            	NinjaFishingLib.reloadTextures();
            }
        }
        
        public void handleTouchEvent(final int action, final int x, final int y){
        	// Always sends type 2, whatever action is passed, and runs on the GL thread because
        	// onTouchEvent queues it there.
        	NinjaFishingLib.processTouchEvent(x, y, 2);
        }
    }

public void showGeneralAlert(String title, String text) {
		
		NinjaFishingActivity.showGeneralAlert(title, text);
	}
	

	/**
	 * Down sends type 0 at once. Move sends type 1 only when at least 32 ms have passed since
	 * mLastTouchTime, the last move sent. Up queues type 2 onto the GL thread. Other actions also
	 * set mLastTouchTime and return false. Coordinates are raw screen positions.
	 */
	public boolean onTouchEvent(MotionEvent event) {

				// Move throttling example: after a move sent at 100 ms, one at 116 ms is dropped,
				// and one at 133 ms is sent and becomes the new mark.
				long time = System.currentTimeMillis();
				
				final int action = event.getAction();
				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();
				
				if (action == MotionEvent.ACTION_DOWN) {
					NinjaFishingLib.processTouchEvent(x, y, 0);
				} else if (action == MotionEvent.ACTION_MOVE) {	
						if (time - mLastTouchTime >= 32) {
							mLastTouchTime = time;
				   		    NinjaFishingLib.processTouchEvent(x, y, 1);
						}
				} else if (action == MotionEvent.ACTION_UP) {
					// Down and move call native code directly on the UI thread, while a release is
					// queued to the GL thread.
					queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.handleTouchEvent(action, x, y);
                        }
                    });
				} else {
					mLastTouchTime = time;
					return false;
				}	

		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if ( event.getKeyCode() == KeyEvent.KEYCODE_POWER ) {
            pauseGame();
		}
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onPause()
	{
	    // GLSurfaceView pauses its rendering thread first, then the native game is paused;
	    // onResume follows the same order.
	    super.onPause();
        pauseGame();
	}

	@Override
	public void onResume()
	{
	    super.onResume();
		resumeGame();
	}
	
	public void pauseGame(){
		if(gameStarted){
            NinjaFishingLib.pause();
		}
	}
	
	public void resumeGame(){
		if(gameStarted){
            NinjaFishingLib.resume();
		}
	}
}
