/*
 * Starts the activity through Robolectric, keeps the view's renderer and calls its surface and
 * frame callbacks directly. It checks that the game is initialized once, and that messages,
 * touches and the back key reach the game in a single frame ahead of the update. It also covers
 * pause and resume, the ad, game-service and consent calls on Natives, and the review page and
 * quit path. Results are read back as log lines under the "native-lib" tag.
 */
package com.torlalin.blockpuzzleshift;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.eltavan.libraryInterface.hdMediaPlayer;
import com.eltavan.libraryInterface.hdNativeInterface;
import com.eltavan.libraryInterface.hdSoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Starts the app's activity and does the GL thread's part by hand (Robolectric has no EGL
 * surface), reading what the game gets from the native-lib stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockPuzzleShiftTest
{
    private ActivityController<BlockPuzzleShift> controller;
    private BlockPuzzleShift activity;
    private GLSurfaceView.Renderer renderer;

    @Before
    public void setUp()
    {
        // These statics outlive a test in the same sandbox.
        hdSurfaceView.m_bInitialized = false;
        ReflectionHelpers.setStaticField(hdSoundPlayer.class, "m_instance", null);
        controller = Robolectric.buildActivity(BlockPuzzleShift.class).setup();
        activity = controller.get();
        // The renderer is private to the view, so it is fetched by reflection.
        renderer = ReflectionHelpers.getField(hdSurfaceView.instance, "mRenderer");
    }

    private static List<String> log(String tag)
    {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            calls.add(item.msg);
        return calls;
    }

    private static List<String> gameLog()
    {
        return log("native-lib");
    }

    /**
     * Returns only the lines logged during one onDrawFrame, found by comparing the log size before
     * and after the frame.
     */
    private List<String> frame()
    {
        int before = gameLog().size();
        renderer.onDrawFrame(null);
        List<String> calls = gameLog();
        return calls.subList(before, calls.size());
    }

    @Test
    public void startAndSurfacesInitializeTheGameOnce()
    {
        int flags = activity.getWindow().getAttributes().flags;
        // Both flags come from SetDefaultScreenMode during onCreate. Other window flags are masked
        // out.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertNotNull(hdSoundPlayer.GetInstance());
        assertEquals(activity.getFilesDir().getPath() + "/", activity.mFilePath);
        hdSurfaceView view = hdSurfaceView.instance;
        assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        renderer.onSurfaceChanged(null, 1, 1);
        // A surface change before the first creation is not passed to the game.
        assertEquals(Arrays.asList(), gameLog());
        renderer.onSurfaceCreated(null, null);
        // The game is given the view's own size, not the 1x1 passed to the callbacks.
        String size = view.getWidth() + " " + view.getHeight();
        renderer.onSurfaceChanged(null, 1, 1);
        renderer.onSurfaceCreated(null, null);
        // The first creation initializes the game, later changes are reported, and a second
        // creation only reloads GL objects instead of initializing again.
        assertEquals(Arrays.asList("OnGameInitialize " + size + " 0 " + activity.mFilePath + " 0",
                "OnSurfaceChanged " + size + " 0", "OnReloadOpenglObjects"), gameLog());
        assertTrue(log("BlockPuzzleShift").contains("Load Native Library Routine 0"));
    }

    @Test
    public void frameHandsOverMessagesTouchesBackKeyThenUpdate()
    {
        renderer.onSurfaceCreated(null, null);
        // Draining one frame first leaves only this test's input in the next frame's list.
        frame();
        hdSurfaceView.instance.PushMessage(7, 8, 9);
        // A down at (12, 34) arrives as "1 1 12 34": pointer id plus one, then action 1 for down,
        // then the coordinates.
        hdSurfaceView.instance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two presses before a frame yield one back message, since the key only sets a flag.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("OnGameMessage 7 8 9", "OnGameTouchEvent 1 1 12 34",
                "OnGameMessage " + Natives.Native_OnGameBack + " 0 0", "OnGameUpdate"), frame());
        // Queues and the back flag are emptied by the frame that handed them over, so the next
        // frame only updates.
        assertEquals(Arrays.asList("OnGameUpdate"), frame());
    }

    private static MotionEvent touch(int action, float... xy)
    {
        // Coordinates come in x, y pairs, one pair per finger, and finger n gets pointer id n.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int n = 0; n < count; n++)
        {
            properties[n] = new MotionEvent.PointerProperties();
            properties[n].id = n;
            coords[n] = new MotionEvent.PointerCoords();
            coords[n].x = xy[2 * n];
            coords[n].y = xy[2 * n + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesOfSeveralFingersReachTheGame()
    {
        renderer.onSurfaceCreated(null, null);
        frame();
        // Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
        // below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        hdSurfaceView view = hdSurfaceView.instance;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));
        // The action codes are 1 for down, 0 for move and 2 for up or cancel. A move reports every
        // finger. A pointer-up reports only the lifted finger, at its last coordinates. A cancel
        // reports the finger still down.
        assertEquals(Arrays.asList("OnGameTouchEvent 1 1 10 20", "OnGameTouchEvent 2 1 30 40",
                "OnGameTouchEvent 1 0 11 21", "OnGameTouchEvent 2 0 31 41",
                "OnGameTouchEvent 2 2 31 41", "OnGameTouchEvent 1 2 11 21", "OnGameUpdate"), frame());
    }

    @Test
    public void pauseAndResumeReachViewSoundAndGame()
    {
        renderer.onSurfaceCreated(null, null);
        frame();
        // Gives the media player a duration so the sound can start before the pause.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        hdNativeInterface.PlaySound("sfx.ogg", 1, 1f);
        hdMediaPlayer[] channels = ReflectionHelpers.getField(hdSoundPlayer.GetInstance(), "m_hdMediaPlayer");
        ShadowMediaPlayer sound = shadowOf((MediaPlayer) ReflectionHelpers.getField(channels[0], "m_player"));

        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, sound.getState());
        assertTrue(log("BlockPuzzleShift").contains("hdSurfaceView_onPause:true"));
        // The pause reaches the game as a message on the next frame, not at once.
        assertEquals(Arrays.asList("OnGameMessage " + Natives.Native_Pause + " 0 0", "OnGameUpdate"), frame());

        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertEquals(Arrays.asList("OnGameMessage " + Natives.Native_Resume + " 0 0", "OnGameUpdate"), frame());
    }

    @Test
    public void adsGameServiceAndConsentGoThroughStandIns()
    {
        renderer.onSurfaceCreated(null, null);
        frame();
        Natives.OnShowBarAD();
        Natives.OnHideBarAD();
        Natives.OnShowInterstitialAD();
        Natives.OnLoadAds();
        // Reward ads are never ready, so both calls report 0.
        assertEquals(0, Natives.IsReadyRewardAd());
        assertEquals(0, Natives.OnShowRewardAD());
        Natives.RequestShowAchievement();
        Natives.RequestAchievementUnLock(1);
        Natives.RequestShowLeaderBoard(2);
        Natives.RequestLeaderBoardSubmitScore(2, 300);
        Natives.OnShowChangeConsentPopup();
        Natives.OnConsentInfoUpdate();
        // Each of the two consent calls writes one log line.
        assertEquals(2, ShadowLog.getLogsForTag("GBConsent").size());

        Natives.RequestLogIn();
        Natives.RequestLogOut();
        // Log-in and log-out answers arrive as game messages on the next frame, in the order
        // requested.
        assertEquals(Arrays.asList("OnGameMessage " + Natives.Native_GC_LogInFailed + " 0 0",
                "OnGameMessage " + Natives.Native_GC_LogOutCompleted + " 0 0", "OnGameUpdate"), frame());

        activity.m_gameCenter = null;
        Natives.RequestLogIn();
        // With no game-service object the log-in request does nothing and does not throw.
        assertEquals(Arrays.asList("OnGameUpdate"), frame());
    }

    @Test
    public void dateReviewPageAndQuit() throws Exception
    {
        // GetDate returns today in two-digit year, month, day form.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), Natives.GetDate());

        Natives.OnConnectReviewPage();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.torlalin.blockpuzzleshift", review.getDataString());
        // From here Robolectric throws when no activity can handle an intent, so the second call
        // passes only if opening the store page copes with that failure.
        shadowOf(activity.getApplication()).checkActivities(true);
        Natives.OnConnectReviewPage();

        // OnGameDestroy is called off the main thread. It posts the finish to the main looper, so
        // the activity finishes only after idling, and the process is killed as well.
        Thread gl = new Thread(Natives::OnGameDestroy);
        gl.start();
        gl.join();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
