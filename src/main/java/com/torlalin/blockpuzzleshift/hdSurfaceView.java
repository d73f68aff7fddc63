/*
 * Hosts the game's OpenGL ES 2.0 surface and hands input from the UI thread to the render thread.
 * onTouchEvent and PushMessage append TouchInfo and MsgInfo records to two synchronized lists.
 * Each onDrawFrame on the GL thread drains the messages first, then the touches, then a pending
 * back press, and finally calls Natives.OnGameUpdate. The first onSurfaceCreated loads the native
 * library and initializes the game, and the static m_bInitialized flag makes later surface
 * creations only reload OpenGL objects.
 */
package com.torlalin.blockpuzzleshift;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.eltavan.libraryInterface.hdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class hdSurfaceView extends GLSurfaceView {
    /**
     * Static handle set by the constructor, so it refers to the most recently built view.
     */
    public static hdSurfaceView instance = null;
    public Context mContext;
    private static String TAG = "GL2JNIView";
    /**
     * Static, so it outlives a recreated view: once the game is initialized, a new surface reloads
     * GL objects instead of initializing again.
     */
    public static boolean m_bInitialized = false;

    /**
     * Written on the UI thread and drained on the GL thread. The wrapper guards single adds, while
     * the drain in onDrawFrame locks the list itself.
     */
    public List<TouchInfo> mSyncArrTouch =	Collections.synchronizedList(new ArrayList<TouchInfo>());
    public List<MsgInfo> mSyncArrMsg =	Collections.synchronizedList(new ArrayList<MsgInfo>());

    public final int MEVENT_MOVE = 0;
    public final int MEVENT_DOWN = 1;
    public final int MEVENT_UP = 2;

    public hdSurfaceView(Context context) {
        super(context);
        mContext = context;
        instance = this;
        setEGLContextClientVersion(2);
        // RGBA with 8 bits per channel, a 16-bit depth buffer and an 8-bit stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        // Keeps the EGL context across pause where the device allows it. When the context is lost
        // anyway, onSurfaceCreated runs again and takes the reload branch.
        setPreserveEGLContextOnPause(true);
        setRenderer(new Renderer());

    }

    /**
     * Queues a message for OnGameMessage on the next frame; callable from any thread because the
     * add goes through the synchronized wrapper.
     */
    public void PushMessage(int nMsgID, int param_0, int param_1)
    {
        mSyncArrMsg.add(new MsgInfo(nMsgID, param_0, param_1));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("BlockPuzzleShift", "hdSurfaceView_onPause:" + hdUtil.IsInUIThread());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("BlockPuzzleShift", "hdSurfaceView_onResume:" + hdUtil.IsInUIThread());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The index of the pointer that changed. The DOWN and UP cases use it.
        int pointerIndex = event.getActionIndex();
        // Touch IDs are the pointer ID plus 1, so the first finger is 1, and coordinates are
        // truncated to whole pixels.
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                mSyncArrTouch.add(new TouchInfo(event.getPointerId(pointerIndex) + 1, MEVENT_DOWN, (int) event.getX(pointerIndex), (int) event.getY(pointerIndex)));
                break;

            // A MOVE event carries every active pointer, so each one is queued, not only the
            // pointer at the action index.
            case MotionEvent.ACTION_MOVE:
                for(int n = 0; n < event.getPointerCount(); n++)
                {
                    mSyncArrTouch.add(new TouchInfo(event.getPointerId(n) + 1, MEVENT_MOVE, (int) event.getX(n), (int) event.getY(n)));
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            // CANCEL is queued as an UP, so the game sees the finger released.
            case MotionEvent.ACTION_CANCEL:
                mSyncArrTouch.add(new TouchInfo(event.getPointerId(pointerIndex) + 1, MEVENT_UP, (int) event.getX(pointerIndex), (int) event.getY(pointerIndex)));
                performClick();
                break;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        return super.performClick();
    }

    /**
     * Holder for one queued message; the constructor overwrites the -1 defaults.
     */
    class MsgInfo {
        public int mMsgID = -1;
        public int mParam0 = -1;
        public int mParam1 = -1;

        public MsgInfo(int nMsgID, int param_0, int param_1)
        {
            mMsgID = nMsgID;
            mParam0 = param_0;
            mParam1 = param_1;
        }
    }

    /**
     * Holder for one touch; m_nTouchMode is one of MEVENT_MOVE, MEVENT_DOWN or MEVENT_UP.
     */
    class TouchInfo {
        public int m_nTouchID = -1;
        public int m_nTouchMode = -1;
        public int m_nX = -1;
        public int m_nY = -1;

        public TouchInfo(int nTouchID, int nTouchMode, int nX, int nY)
        {
            m_nTouchID = nTouchID;
            m_nTouchMode = nTouchMode;
            m_nX = nX;
            m_nY = nY;
        }
    }

    private class Renderer implements GLSurfaceView.Renderer {
        /**
         * Falls back to the display's pixel width when the view has not been laid out yet and
         * reports 0; GetViewHeight does the same for height.
         */
        private int GetViewWidth()
        {
            int width = hdSurfaceView.this.getWidth();
            if (width <= 0) {
                WindowManager wm =  (WindowManager) BlockPuzzleShift.instance.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                width = metrics.widthPixels;
            }
            Log.i("GetViewSize","width:" + width);
            return width;
        }

        private int GetViewHeight()
        {
            int height = hdSurfaceView.this.getHeight();
            if (height <= 0) {
                WindowManager wm =  (WindowManager) BlockPuzzleShift.instance.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                height = metrics.heightPixels;
            }
            Log.i("GetViewSize","height:" + height);
            return height;
        }

        public void onDrawFrame(GL10 gl) {

            // Holding the list's lock across the whole loop and the clear blocks adds from the UI
            // thread, so no message can arrive between the read and the clear and be lost.
            // Iterating a synchronized list also requires this manual lock.
            synchronized(mSyncArrMsg)
            {
                for(int i=0; i < mSyncArrMsg.size(); i++)
                {
                    MsgInfo nMsg = mSyncArrMsg.get(i);
                    if (nMsg != null)
                    {
                        Natives.OnGameMessage(nMsg.mMsgID, nMsg.mParam0, nMsg.mParam1, BlockPuzzleShift.instance.getApplicationContext().getAssets());
                    }
                }
                mSyncArrMsg.clear();
            }

            synchronized(mSyncArrTouch)
            {
                for(int i=0; i < mSyncArrTouch.size(); i++)
                {
                    TouchInfo nTouch = mSyncArrTouch.get(i);
                    if (nTouch != null)
                    {
                        Natives.OnGameTouchEvent(nTouch.m_nTouchID, nTouch.m_nTouchMode, nTouch.m_nX, nTouch.m_nY, BlockPuzzleShift.instance.getApplicationContext().getAssets());
                    }
                }
                mSyncArrTouch.clear();
            }

            // The flag is checked once per frame, so several back presses between two frames yield
            // a single Native_OnGameBack.
            if (BlockPuzzleShift.instance.m_bBackKeyPressed )
            {
                Natives.OnGameMessage(Natives.Native_OnGameBack, 0, 0, BlockPuzzleShift.instance.getApplicationContext().getAssets());
                BlockPuzzleShift.instance.m_bBackKeyPressed  = false;
            }

            // The per-frame update runs after all queued input for this frame has been delivered.
            Natives.OnGameUpdate(BlockPuzzleShift.instance.getApplicationContext().getAssets());
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
           // Skips the native call until onSurfaceCreated has initialized the game. GLSurfaceView
           // calls onSurfaceCreated first, so the first size change after startup already passes
           // this check.
           if (m_bInitialized == true)
           {
               Natives.OnSurfaceChanged(GetViewWidth(), GetViewHeight(), GBAdManager.instance.GetBannerHeight(), BlockPuzzleShift.instance.getApplicationContext().getAssets());
           }
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (m_bInitialized == false)
            {
                // Has to run before OnGameInitialize, the first native call on this thread;
                // gameVersion is passed as 0 and the activity as the context.
                Natives.InitializeLibrary();
                AssetManager mgr = BlockPuzzleShift.instance.getApplicationContext().getAssets();
                Natives.OnGameInitialize(BlockPuzzleShift.instance, GetViewWidth(), GetViewHeight(), GBAdManager.instance.GetBannerHeight(), BlockPuzzleShift.instance.mFilePath, 0, mgr);
                // From here on, each surface creation takes the else branch.
                m_bInitialized = true;
                if (BlockPuzzleShift.instance.m_gameCenter != null)
                    BlockPuzzleShift.instance.m_gameCenter.OnResume();
            }
            else
            {
                // A new EGL context holds none of the old context's GL objects, so the native side
                // is asked to rebuild them rather than restart the game.
                Natives.OnReloadOpenglObjects(BlockPuzzleShift.instance.getApplicationContext().getAssets());
            }
        }
    }
}
