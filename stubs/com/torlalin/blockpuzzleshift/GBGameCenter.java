/*
 * Stand-in for the game service (sign-in, achievements, leader boards). There is no sign-in
 * service: a log-in fails and a log-out completes, both told to the game as messages; the other
 * calls are only logged.
 */
package com.torlalin.blockpuzzleshift;

import android.util.Log;

public class GBGameCenter
{
    private static final String TAG = "GBGameCenter";

    public void RequestLogIn()
    {
        hdSurfaceView.instance.PushMessage(Natives.Native_GC_LogInFailed, 0, 0);
    }

    public void RequestLogOut()
    {
        hdSurfaceView.instance.PushMessage(Natives.Native_GC_LogOutCompleted, 0, 0);
    }

    public void RequestShowAchievement()
    {
        Log.i(TAG, "RequestShowAchievement");
    }

    public void RequestAchievementUnLock(int nAchievementIndex)
    {
        Log.i(TAG, "RequestAchievementUnLock " + nAchievementIndex);
    }

    public void RequestShowLeaderBoard(int nLeaderBoardIndex)
    {
        Log.i(TAG, "RequestShowLeaderBoard " + nLeaderBoardIndex);
    }

    public void RequestLeaderBoardSubmitScore(int nLeaderBoardIndex, int nScore)
    {
        Log.i(TAG, "RequestLeaderBoardSubmitScore " + nLeaderBoardIndex + " " + nScore);
    }

    public void OnResume()
    {
        Log.i(TAG, "OnResume");
    }
}
