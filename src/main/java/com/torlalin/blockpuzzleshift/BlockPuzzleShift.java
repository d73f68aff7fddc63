/*
 * Runs the game in a single activity. On creation it stores itself as the static instance, sets
 * the screen mode and starts the native library. It then creates the ad, game-service and consent
 * helpers and shows an hdSurfaceView, which runs the game. Pauses and resumes go to the view, the
 * sound player and, as queued messages, the game; the back key only raises a flag for the view to
 * read.
 */
package com.torlalin.blockpuzzleshift;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.eltavan.libraryInterface.hdNativeInterface;
import com.eltavan.libraryInterface.hdSoundPlayer;
import com.eltavan.libraryInterface.hdUtil;

public class BlockPuzzleShift extends Activity
{
    public static BlockPuzzleShift instance = null;

    public GBGameCenter m_gameCenter = null;
    public GBConsent m_gbConsent = null;
    // Read and cleared by hdSurfaceView on the next frame.
    public boolean m_bBackKeyPressed = false;
    public String mFilePath;

    private hdSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        hdUtil.SetDefaultScreenMode(this);
        hdNativeInterface.InitializeLibrary(this);
        // Resolves to the external files folder when storage is mounted and otherwise to the
        // internal files folder, always ending in a separator.
        mFilePath = hdUtil.GetExtractPath(this);

        // The constructor stores the object in GBAdManager.instance, so nothing is kept here.
        new GBAdManager();
        m_gameCenter = new GBGameCenter();
        m_gbConsent = new GBConsent();

        mGLView = new hdSurfaceView(this);
        setContentView(mGLView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mGLView.onPause();
        hdSoundPlayer.GetInstance().OnGamePause();
        mGLView.PushMessage(Natives.Native_Pause, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mGLView.onResume();
        hdSoundPlayer.GetInstance().OnGameResume();
        mGLView.PushMessage(Natives.Native_Resume, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Consuming the key keeps the default handling from finishing the activity. Several
            // presses before the next frame reach the game as one back message, because this is
            // only a flag.
            m_bBackKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
