/*
 * Wraps an Android SoundPool for short sounds loaded from assets. LoadSoundFile starts an
 * asynchronous decode, maps the file name to its sample ID and marks the sample as loading. A
 * one-shot play asked for while loading stores its volume, and the load-complete listener plays it
 * once decoding succeeds. Looping plays return the stream ID plus 65536 as a handle, and stop,
 * pause, resume and volume subtract that offset before calling SoundPool. The methods and the
 * listener lock the instance, so the loading map is read and changed under one lock.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public class hdSoundPool 
{		
	public final static int SoundPool_MaxStream = 10;
	private final static int MagicNumber    = 65536; // offset so stream IDs handed out are never 0
	private HashMap<String, Integer> m_resStrKeyMap;		
	private HashMap<Integer, Integer> m_resMap;
	// Sound IDs still decoding, with the volume of a one-shot play asked for meanwhile (or null).
	private HashMap<Integer, Float> m_resLoading;
	private Context m_context = null;
	private SoundPool m_soundPool;

	public boolean IsLoadedResource(int resID)
	{
		Integer nSndID = m_resMap.get(resID);

		if(nSndID == null){
			return false;
		}
		
		return true;
	}
	
	public boolean IsLoadedResource(String filename)
	{
		Integer nSndID = m_resStrKeyMap.get(filename);

		if(nSndID == null){
			return false;
		}
		
		return true;
	}

	public hdSoundPool(Context ctx)
	{
		m_context = ctx;
		Init();
	}


	private void Init()
	{
		// SoundPool.Builder exists from API 21. Older devices use the constructor on the music
		// stream.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
		{
			m_soundPool = new SoundPool.Builder()
					.setMaxStreams(SoundPool_MaxStream)
					.build();
		}
		else
		{
			m_soundPool = new SoundPool(SoundPool_MaxStream,AudioManager.STREAM_MUSIC,0);
		}
		m_resMap = new HashMap<Integer, Integer>();
		m_resStrKeyMap = new HashMap<String,Integer>();
		m_resLoading = new HashMap<Integer, Float>();
		m_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				synchronized(hdSoundPool.this)
				{
					// The loading mark is removed whatever the status. Only status 0, meaning
					// success, triggers the deferred play.
					Float fVolume = m_resLoading.remove(sampleId);
					if(status == 0 && fVolume != null)
						m_soundPool.play(sampleId, fVolume, fVolume, 0, 0, 1.0f);
				}
			}
		});
	}
	
	synchronized public void LoadSoundFile(String filename)
	{
		if(filename == null)
			return;
		
		Integer nSndID = null;
		
		try
		{
			// On IOException nothing is recorded, so the name stays unloaded and the next
			// PlayBufferedSound tries the load again.
			AssetFileDescriptor afd = m_context.getApplicationContext().getAssets().openFd(filename);
			// The sound ID is stored before decoding finishes, and marked as loading until then.
			// The priority argument is 1.
			nSndID = m_soundPool.load(afd, 1); 
			m_resLoading.put(nSndID, null);
			m_resStrKeyMap.put(filename, nSndID);
			afd.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}	
	}
	
	synchronized public void PlaySound(String filename, float fVolume)
	{
		Integer nSndID = m_resStrKeyMap.get(filename);
		
		if(nSndID == null)
			return;

		if(m_resLoading.containsKey(nSndID))
		{
			// A later request overwrites the stored volume, so several requests during one load
			// give a single play.
			m_resLoading.put(nSndID, fVolume);
			return;
		}
	
		m_soundPool.play(nSndID.intValue(), fVolume, fVolume, 0, 0, 1.0f);
	}
	
	synchronized public int PlaySound(String filename, float fVolume, boolean bIsBGM)
	{
		Integer nSndID = m_resStrKeyMap.get(filename);
		
		if(nSndID == null)
			return 0;

		// Until decoding finishes, a one-shot sound waits to start once loaded, and a looping one
		// is not started.
		if(m_resLoading.containsKey(nSndID))
		{
			if(!bIsBGM)
				m_resLoading.put(nSndID, fVolume);
			return 0;
		}
		
		// A loop count of -1 repeats until stopped, and 0 plays once. The rate is 1.0, normal
		// speed.
		int nRetFromSndPool = m_soundPool.play(nSndID.intValue(), fVolume, fVolume,0,bIsBGM?-1:0, 1.0f);
		nRetFromSndPool = AddMagicNumber(nRetFromSndPool);
		
		// One-shot plays return 0, so callers get a handle only for looping sounds.
		return bIsBGM ? nRetFromSndPool : 0;
	}
	
	synchronized public void StopSound(int nSoundID)
	{
		// Handles not above 0, including the 0 returned for one-shots, are ignored.
		if(nSoundID > 0)
		m_soundPool.stop(RemoveMagicNumber(nSoundID));
	}
		
	synchronized public void PauseSound(int nSoundID)
	{
		if(nSoundID > 0)
		m_soundPool.pause(RemoveMagicNumber(nSoundID));
	}
	
	synchronized public void ResumeSound(int nSoundID)
	{
		if(nSoundID > 0)
		m_soundPool.resume(RemoveMagicNumber(nSoundID));
	}
	
	synchronized public void SetVolume(int nSoundID, float fVolume)
	{
		if(nSoundID > 0)
		m_soundPool.setVolume(RemoveMagicNumber(nSoundID), fVolume, fVolume);
	}
	
	private int AddMagicNumber(int freeNumber){
		// For example, stream 3 becomes 65539, and RemoveMagicNumber turns it back into 3.
		return freeNumber+MagicNumber;
	}
	private int RemoveMagicNumber(int freeNumber){
		return freeNumber-MagicNumber;
	}
}
