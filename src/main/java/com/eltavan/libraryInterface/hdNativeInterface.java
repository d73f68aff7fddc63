/*
 * Static entry points that forward sound requests to the hdSoundPlayer singleton on the Android UI
 * thread. Each method runs the call directly when already on the main thread. Otherwise it copies
 * the arguments into a small Runnable and posts it through runOnUiThread on the stored activity.
 * InitializeLibrary must run first, because it stores that activity and creates the singleton that
 * every other call uses. Streamed sounds get IDs from a counter here. The buffered family goes to
 * the SoundPool through hdSoundPlayer.
 */
package com.eltavan.libraryInterface;

import android.app.Activity;

/**
 * Description:
 *  - asset filename used by nativeInterface interface be auto coverted to .ogg
 *  So, If you'll use other sound extension, you should modify this.
 */
public class hdNativeInterface
{
    private static final String TAG = hdNativeInterface.class.getSimpleName();
    public static Activity mMainActivity;
    /**
     * Next play ID. It starts at 1 so that 0 keeps its meaning of "no sound" in hdMediaPlayer.
     */
    private static int m_nPlayIDSeq = 1;

    private hdNativeInterface()
    {
    }

    public static void InitializeLibrary(Activity mainActivity)
    {
        mMainActivity = mainActivity;

        try
        {
            // Exceptions from creating the player are swallowed. If the constructor threw, the
            // instance stays unset and later GetInstance calls return null.
            hdSoundPlayer.CreateInstance(mMainActivity);
        } catch (Exception e)
        {

        }
    }

    /**
     * bIsloop is an int flag: only 1 means loop, and any other value plays once. The returned ID
     * is the handle for StopSound, PauseSound, ResumeSound and SetVolume.
     */
    public static int PlaySound(String strFileName, int bIsloop, float fVolume)
    {
        // The ID is taken on the calling thread, so the caller gets it back before a posted task
        // has started playback. Calls posted later from the same thread run after this one, so a
        // Stop for this ID does not overtake its Play. The lock keeps two threads from taking the
        // same ID.
        final int nPlayID;
        synchronized (hdNativeInterface.class)
        {
            nPlayID = m_nPlayIDSeq++;
        }

        if (hdUtil.IsInUIThread())
        {
            // On the main thread playback starts before this method returns.
            hdSoundPlayer.GetInstance().PlaySound(strFileName, bIsloop==1, fVolume, nPlayID);
        }
        else
        {
            // A local class keeps copies of the arguments, so the posted task plays with the
            // values given at call time.
            class OneShotTask implements Runnable
            {
                String mPath;
                int mLoop;
                float mVolume;
                int mPlayID;

                OneShotTask(String path, int nIsLoop, float fVolume, int nPlayID)
                {
                    mPath = path;
                    mLoop = nIsLoop;
                    mVolume = fVolume;
                    mPlayID = nPlayID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().PlaySound(mPath, mLoop == 1, mVolume, mPlayID);
                }
            }
            // Relies on mMainActivity set by InitializeLibrary.
            mMainActivity.runOnUiThread(new OneShotTask(strFileName, bIsloop, fVolume, nPlayID));
        }

        // If no channel is free or the load fails, the ID matches no channel, and later calls with
        // it do nothing.
        return nPlayID;
    }

    /**
     * Stops the streamed sound started under this ID. An unknown ID is ignored by hdSoundPlayer.
     */
    public static void StopSound(int nSndID)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().StopSound(nSndID);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;

                OneShotTask(int nID)
                {
                    mSndID = nID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().StopSound(mSndID);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID));
        }
    }

    /**
     * Pauses the channel playing this ID, on the UI thread.
     */
    public static void PauseSound(int nSndID)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().PauseSound(nSndID);
        }else {
            class OneShotTask implements Runnable
            {
                int mSndID;

                OneShotTask(int nID)
                {
                    mSndID = nID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().PauseSound(mSndID);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID));
        }
    }

    /**
     * Resumes the channel holding this ID through MediaPlayer.start.
     */
    public static void ResumeSound(int nSndID)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().ResumeSound(nSndID);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;

                OneShotTask(int nID)
                {
                    mSndID = nID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().ResumeSound(mSndID);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID));
        }
    }

    /**
     * Sets the same volume on both stereo sides of the channel holding this ID.
     */
    public static void SetVolume(int nSndID, float fVolume)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().SetVolume(nSndID, fVolume);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;
                float mVolume;

                OneShotTask(int nSndID, float fVolume)
                {
                    mSndID = nSndID;
                    mVolume = fVolume;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().SetVolume(mSndID, mVolume);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID, fVolume));
        }
    }

    /**
     * Starts decoding the asset into the SoundPool ahead of time, so a later PlayBufferedSound can
     * start without waiting for a load.
     */
    public static void LoadBufferedSoundFile(String strFileName)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().LoadBufferedSoundFile(strFileName);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                String mPath;

                OneShotTask(String path)
                {
                    mPath = path;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().LoadBufferedSoundFile(mPath);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(strFileName));
        }
    }

    /**
     * Both paths play once: the direct call passes false and the posted task is given 0 for the
     * loop flag. This method returns 0 in every case.
     */
    public static int PlayBufferedSound(String strFileName, int bIsloop, float fVolume)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().PlayBufferedSound(strFileName, false, fVolume);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                String mPath;
                int mLoop;
                float mVolume;

                OneShotTask(String path, int nIsLoop, float fVolume)
                {
                    mPath = path;
                    mLoop = nIsLoop;
                    mVolume = fVolume;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().PlayBufferedSound(mPath, mLoop == 1, mVolume);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(strFileName, 0, fVolume));
        }
        return 0;
    }

    /**
     * nSndID is a SoundPool handle with the hdSoundPool offset. hdSoundPool ignores values that
     * are not above 0.
     */
    public static void StopBufferedSound(int nSndID)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().StopBufferedSound(nSndID);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;

                OneShotTask(int nID)
                {
                    mSndID = nID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().StopBufferedSound(mSndID);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID));
        }
    }

    /**
     * Pauses a SoundPool stream by its offset handle.
     */
    public static void PauseBufferedSound(int nSndID)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().PauseBufferedSound(nSndID);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;

                OneShotTask(int nID)
                {
                    mSndID = nID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().PauseBufferedSound(mSndID);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID));
        }
    }

    /**
     * Resumes a SoundPool stream paused by PauseBufferedSound.
     */
    public static void ResumeBufferedSound(int nSndID)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().ResumeBufferedSound(nSndID);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;

                OneShotTask(int nID)
                {
                    mSndID = nID;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().ResumeBufferedSound(mSndID);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID));
        }
    }

    /**
     * Sets both channel volumes of a SoundPool stream by its offset handle.
     */
    public static void SetBufferedVolume(int nSndID, float fVolume)
    {
        if (hdUtil.IsInUIThread())
        {
            hdSoundPlayer.GetInstance().SetBufferedVolume(nSndID, fVolume);
        }
        else
        {
            class OneShotTask implements Runnable
            {
                int mSndID;
                float mVolume;

                OneShotTask(int nSndID, float fVolume)
                {
                    mSndID = nSndID;
                    mVolume = fVolume;
                }

                public void run()
                {
                    hdSoundPlayer.GetInstance().SetBufferedVolume(mSndID, mVolume);
                }
            }
            mMainActivity.runOnUiThread(new OneShotTask(nSndID, fVolume));
        }
    }

    /**
     * Its body comes from a loaded native library.
     */
    public static native void OnPlaySoundComplete(int nSndID);
}
