/*
 * Singleton that owns four hdMediaPlayer channels and one hdSoundPool and routes sound requests to
 * them. A streamed sound takes the first channel that is not playing and is later reached by the
 * play ID given at start. Buffered sounds go to the SoundPool: they are keyed by file name for
 * loading and by stream handle afterwards. Every incoming file name has its extension replaced
 * with ".ogg". CreateInstance must run before GetInstance returns anything. The class also reads
 * and adjusts the music stream volume through AudioManager.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/*
 * Manages the MediaPlayer channels and the SoundPool.
 */
public class hdSoundPlayer 
{
	static final String TAG = hdSoundPlayer.class.getSimpleName();
	public final static int MediaPlayer_ChannelCount =4;
	
	private Context m_context = null;
	private static hdSoundPlayer m_instance;
	private hdMediaPlayer[] m_hdMediaPlayer = new hdMediaPlayer[MediaPlayer_ChannelCount];
	private hdSoundPool        m_hdSoundPool = null;
	private AudioManager       m_audioManager;

	protected hdSoundPlayer(Context ctx)
	{
		m_context = ctx;
		m_audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		Init();
	}
	
	public static hdSoundPlayer CreateInstance(Context ctx)
	{
		// Not synchronized. The first context wins, and later calls return the existing instance
		// and ignore ctx.
		if(m_instance == null)
		{
			m_instance = new hdSoundPlayer(ctx);
		}

		return m_instance;
	}
	
	public static  hdSoundPlayer GetInstance()
	{				
		return m_instance;
	}
	
	private void Init()
	{
	    m_hdSoundPool = new hdSoundPool(m_context);

		for(int i=0 ; i<MediaPlayer_ChannelCount; i++)
			m_hdMediaPlayer[i] = new hdMediaPlayer(m_context);
	}
	
	public void OnGamePause()
	{
		// Channels with no ID return early inside hdMediaPlayer.PauseSound.
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
			m_hdMediaPlayer[i].PauseSound();
	}
	
	public void OnGameResume()
	{
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
			m_hdMediaPlayer[i].ResumeSound();
	}
	
	public void PlaySound(String strFileName, boolean bIsBGM, float fVolume, int nPlayID) 
	{ 
		// Cuts at the first '.'. For example, "sfx/hit.wav" becomes "sfx/hit.ogg" and "a.b/c.wav"
		// becomes "a.ogg". A name with no dot makes indexOf return -1, and substring throws.
		strFileName = strFileName.substring(0,strFileName.indexOf(".")).concat(".ogg");
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
		{
			// If all four channels are busy, the request is dropped without notice.
			if(m_hdMediaPlayer[i].IsPlaying() == false)
			{
				try
				{
					m_hdMediaPlayer[i].PlaySound(strFileName, AdjustSoundVolume(fVolume), bIsBGM, nPlayID);
					return;
				}
				catch (Exception e) 
				{
					// hdMediaPlayer handles IOException itself, so this logs other exceptions and
					// the loop goes on to the next free channel.
					Log.d(TAG, strFileName + " : MediaPlayer Play Failed");
				}
			}
		}
	}
	
	public void StopSound(int nPlayID)
	{
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
		{
			// Linear search, first match wins. An ID of 0 matches a free channel, whose methods
			// then return without acting.
			if(m_hdMediaPlayer[i].m_nPlayID == nPlayID)
			{
				m_hdMediaPlayer[i].StopSound();
				return;
			}
		}
		
	}
	
	public void PauseSound(int nPlayID)
	{
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
		{
			if(m_hdMediaPlayer[i].m_nPlayID == nPlayID)
			{
				m_hdMediaPlayer[i].PauseSound();
				return;
			}
		}
	}
	
	public void ResumeSound(int nPlayID)
	{
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
		{
			if(m_hdMediaPlayer[i].m_nPlayID == nPlayID)
			{
				m_hdMediaPlayer[i].ResumeSound();
				return;
			}
		}
	}
	
	public void SetVolume(int nPlayID, float fVolume)
	{
		for(int i=0; i<MediaPlayer_ChannelCount; i++)
		{
			if(m_hdMediaPlayer[i].m_nPlayID == nPlayID)
			{
				m_hdMediaPlayer[i].SetSoundVolume(fVolume);
				return;
			}
		}
	}

	public void LoadBufferedSoundFile(String strFileName)
	{
		// Applying this again is harmless: "hit.ogg" stays "hit.ogg".
		strFileName = strFileName.substring(0,strFileName.indexOf(".")).concat(".ogg");
		m_hdSoundPool.LoadSoundFile(strFileName);
	}
	
	public int PlayBufferedSound(String strFileName, boolean bIsBGM, float fVolume)
	{
		strFileName = strFileName.substring(0,strFileName.indexOf(".")).concat(".ogg");
		
		// True as soon as load has been called, before decoding finishes.
		if(m_hdSoundPool.IsLoadedResource(strFileName) == false)
			LoadBufferedSoundFile(strFileName);
		
		int nRet = 0;
		
		// SoundPool loads asynchronously: right after a first load a one-shot sound starts once it
		// is loaded, and a looping one is not started and gets 0.
		if(m_hdSoundPool.IsLoadedResource(strFileName) == true)
		{
			try
			{
				nRet = m_hdSoundPool.PlaySound(strFileName, AdjustSoundVolume(fVolume), bIsBGM); 
			}
			catch (Exception e) 
			{
				Log.d(TAG, strFileName + " : SoundPool Play Failed");
			}

		}
		
		return nRet;
	}
	
	public void StopBufferedSound(int SoundID)
	{
		m_hdSoundPool.StopSound(SoundID);
	}
	
	public void PauseBufferedSound(int SoundID)
	{
		m_hdSoundPool.PauseSound(SoundID);
	}
	
	public void ResumeBufferedSound(int SoundID)
	{
		m_hdSoundPool.ResumeSound(SoundID);
	}
	
	public void SetBufferedVolume(int SoundID, float fVolume)
	{
		m_hdSoundPool.SetVolume(SoundID, fVolume);
	}
	
	//----------------------------------------------------------------
	//
	//	Volume Control
	//
	//----------------------------------------------------------------	
	public boolean IsSlientMode()
	{
		int ringerMode = m_audioManager.getRingerMode();
		boolean bIsMuted = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0;

		// Vibrate mode and a zero music volume both count as silent.
		return ringerMode== AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE || bIsMuted;
	}
	
	public float GetAudioManagerVolumeRatio()
	{
		// Fraction of the maximum music volume, for example 5 of 15 gives about 0.333.
		return (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void SetMediaVolumeUp()
	{
		m_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	
	public void SetMediaVolumeDown()
	{
		m_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
	
	public float AdjustSoundVolume(float fVolume)
	{
		// Returns the volume unchanged. Both play paths pass their volume through here.
		return fVolume;
	}
}
