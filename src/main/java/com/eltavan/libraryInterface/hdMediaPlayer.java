/*
 * Wraps one Android MediaPlayer as a single sound channel that plays one asset at a time. The
 * public PlaySound loads the asset into a fresh player, starts it and records the caller's play
 * ID. The owner matches that ID to reach this channel for stop, pause, resume and volume. Reset
 * releases the player and puts the fields back to the free state: ID 0, not looping, complete. It
 * runs on stop, on load failure and on completion, so a finished channel reads as not playing.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class hdMediaPlayer implements MediaPlayer.OnCompletionListener
{
    static final String TAG = hdMediaPlayer.class.getSimpleName();
    private Context m_context;
    private MediaPlayer m_player;

    /**
     * Read directly by hdSoundPlayer to find the channel for an ID. 0 means no sound is assigned.
     */
    public int m_nPlayID = 0;
    public boolean m_bLoop = false;
    public boolean m_bComplete = true;

    public hdMediaPlayer(Context ctx)
    {
        m_context = ctx;
        Reset();
    }

    synchronized private void LoadSoundFile(String strFileName)
    {
        if(strFileName == null)
            return;

        Reset();
        m_player = new MediaPlayer();

        try
        {
            AssetFileDescriptor descriptor = m_context.getApplicationContext().getAssets().openFd(strFileName);
            // The asset lives inside the package, so it is addressed by descriptor, start offset
            // and length. prepare blocks until the player can start.
            m_player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            m_player.prepare();
        }
        catch (IOException e)
        {
            // A load failure is logged and leaves the channel without a player, so it stays free.
            Log.d(TAG, strFileName + " : Mediaplayer LoadFail!");
            Reset();
        }
    }

    synchronized private void PlaySound(float fVolume, boolean bIsloop, int nPlayID)
    {
        if(m_player == null){
            // After a failed load the ID stays 0, so later requests for this play ID match no
            // channel.
            m_nPlayID = 0;
            return;
        }

        m_bComplete = false;
        m_bLoop = bIsloop;
        // Registers this object so a finished sound resets the channel and frees it for reuse.
        m_player.setOnCompletionListener(this);
        SetSoundVolume(fVolume);
        m_player.setLooping(bIsloop);
        m_player.start();
        m_nPlayID = nPlayID;
    }

    synchronized public void PlaySound(String strFileName, float fVolume, boolean bIsloop, int nPlayID)
    {
        LoadSoundFile(strFileName);
        PlaySound(fVolume, bIsloop, nPlayID);
    }

    public boolean IsPlaying()
    {
        // Not synchronized. It is true only while a player exists, an ID is set and completion has
        // not been reached.
        return !(m_player==null || m_nPlayID==0 || m_bComplete);
    }

    synchronized public void StopSound()
    {
        if (m_player == null || m_nPlayID == 0)
            return;

        Reset();
    }

    synchronized public void PauseSound()
    {
        if (m_player == null || m_nPlayID == 0){
            return;
        }

        // Pauses only a running player. A paused or stopped one is left as it is.
        if(m_player.isPlaying()){
            m_player.pause();
        }
    }

    synchronized public void ResumeSound()
    {
        if (m_player == null || m_nPlayID == 0)
            return;

        // Restarts a player paused by PauseSound. hdSoundPlayer.OnGameResume calls this on every
        // channel.
        m_player.start();
    }

    public void SetSoundVolume(float fVolume)
    {
        if(m_player == null){
            return;
        }
        try{
            // Any exception from setVolume is ignored and the volume stays unchanged.
            m_player.setVolume(fVolume, fVolume);
        }catch (Exception e){
        }


    }

    public void Reset()
    {
        if (m_player != null)
        {
            m_player.release();
            m_player = null;
        }

        m_nPlayID = 0;
        m_bLoop = false;
        m_bComplete = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fires when a non-looping sound ends. It releases the player, so IsPlaying turns false
        // and the channel can be chosen again.
        Reset();
    }
}
