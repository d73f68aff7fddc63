/*
 * Calls hdNativeInterface and hdSoundPlayer from a started activity to check both sound paths.
 * Streamed sounds each take an hdMediaPlayer channel and are tracked by rising play IDs. Buffered
 * sounds are loaded into an hdSoundPool by file name and played once decoding completes. It also
 * checks that calls from another thread are posted to the main looper in order, and that device
 * volume and silent mode follow AudioManager. Private fields are read through ReflectionHelpers,
 * so renaming them breaks these tests.
 */
package com.eltavan.libraryInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.torlalin.blockpuzzleshift.BlockPuzzleShift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The game's sound calls through hdNativeInterface, after the app's activity has started. The
 * sound file is src/test/assets/sfx.ogg, packed into the resource APK.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        // These statics outlive a test in the same sandbox.
        ReflectionHelpers.setStaticField(hdSoundPlayer.class, "m_instance", null);
        // Resetting the counter makes the first PlaySound in every test return 1.
        ReflectionHelpers.setStaticField(hdNativeInterface.class, "m_nPlayIDSeq", 1);
        // Every media source reports 1000 ms, so the one-shot sounds finish within the two seconds
        // idled later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(BlockPuzzleShift.class).setup().get();
    }

    private static hdMediaPlayer[] channels()
    {
        return ReflectionHelpers.getField(hdSoundPlayer.GetInstance(), "m_hdMediaPlayer");
    }

    private static ShadowMediaPlayer player(int channel)
    {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(channels()[channel], "m_player"));
    }

    @Test
    public void streamedSoundsTakeFreeChannelsByPlayId()
    {
        // Asked for as "sfx.mp3", yet channel 0 plays (STARTED below) although only sfx.ogg is
        // packed. The second argument 1 makes it loop, which is why it keeps its ID at the end.
        assertEquals(1, hdNativeInterface.PlaySound("sfx.mp3", 1, 0.5f));
        for (int n = 2; n <= 5; n++)
            assertEquals(n, hdNativeInterface.PlaySound("sfx.ogg", 0, 1f));
        hdMediaPlayer[] channels = channels();
        for (int i = 0; i < 4; i++)
            assertEquals(i + 1, channels[i].m_nPlayID);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());
        assertEquals(0.5f, player(0).getLeftVolume(), 0f);

        hdNativeInterface.StopSound(2);
        // Stopping frees the channel by setting its play ID back to 0.
        assertEquals(0, channels[1].m_nPlayID);
        hdNativeInterface.PauseSound(3);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(2).getState());
        hdNativeInterface.ResumeSound(3);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(2).getState());
        hdNativeInterface.SetVolume(4, 0.25f);
        assertEquals(0.25f, player(3).getLeftVolume(), 0f);
        // The new sound takes the first free channel, index 1, freed by stopping play ID 2, and
        // gets the next ID, 6.
        assertEquals(6, hdNativeInterface.PlaySound("sfx.ogg", 0, 1f));
        assertEquals(6, channels[1].m_nPlayID);

        // Sounds that finish free their channels; a looping one keeps playing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, channels[0].m_nPlayID);
        assertEquals(0, channels[1].m_nPlayID);
        assertEquals(0, channels[3].m_nPlayID);
    }

    @Test
    public void callsFromTheGameThreadArePostedInOrder() throws Exception
    {
        // A one-element array lets the lambda hand its result back to the test thread.
        int[] playId = new int[1];
        Thread game = new Thread(() -> {
            playId[0] = hdNativeInterface.PlaySound("sfx.ogg", 1, 1f);
            hdNativeInterface.PauseSound(playId[0]);
        });
        game.start();
        game.join();
        // The ID comes back at once on the calling thread, but the channel is filled only once the
        // main looper runs the posted work.
        assertEquals(1, playId[0]);
        assertEquals(0, channels()[0].m_nPlayID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, channels()[0].m_nPlayID);
        // The pause was posted after the play and runs after it, so the sound ends up paused
        // rather than playing.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(0).getState());
    }

    @Test
    public void bufferedSoundsLoadOnDemandByFileName()
    {
        hdSoundPool pool = ReflectionHelpers.getField(hdSoundPlayer.GetInstance(), "m_hdSoundPool");
        SoundPool soundPool = ReflectionHelpers.getField(pool, "m_soundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(soundPool), "playedSounds");

        // SoundPool decodes in the background: a first one-shot play starts once the sound is
        // loaded, and a looping one asked for before that gets no ID.
        assertEquals(0, hdNativeInterface.PlayBufferedSound("sfx.wav", 1, 0.5f));
        assertTrue(pool.IsLoadedResource("sfx.ogg"));
        // A looping play asked for before the load completes is dropped and is not replayed later.
        assertEquals(0, hdSoundPlayer.GetInstance().PlayBufferedSound("sfx.ogg", true, 1f));
        assertEquals(0, played.size());
        HashMap<String, Integer> sampleIds = ReflectionHelpers.getField(pool, "m_resStrKeyMap");
        SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowOf(soundPool), "listener");
        // Calling the listener with status 0 acts as SoundPool finishing its decode. Only the
        // pending one-shot then plays, at its 0.5 volume and with loop 0.
        loaded.onLoadComplete(soundPool, sampleIds.get("sfx.ogg"), 0);
        assertEquals(1, played.size());
        assertEquals(0.5f, played.get(0).leftVolume, 0f);
        assertEquals(0, played.get(0).loop);

        // Only a looping stream gets an ID back, offset by 65536 from SoundPool's stream 1.
        assertEquals(65536 + 1, hdSoundPlayer.GetInstance().PlayBufferedSound("sfx.ogg", true, 1f));
        // Loop -1 makes SoundPool repeat the stream until it is stopped.
        assertEquals(-1, played.get(1).loop);
        // This one-shot still plays, which is the third entry counted below, but returns 0.
        assertEquals(0, hdSoundPlayer.GetInstance().PlayBufferedSound("sfx.ogg", false, 1f));

        // A file that isn't there is neither loaded nor played.
        hdNativeInterface.LoadBufferedSoundFile("missing.ogg");
        assertEquals(0, hdSoundPlayer.GetInstance().PlayBufferedSound("missing.ogg", true, 1f));
        assertFalse(pool.IsLoadedResource("missing.ogg"));
        // The three plays are the pending one-shot, the looping one and the last one-shot; the
        // missing file adds none.
        assertEquals(3, played.size());
    }

    @Test
    public void deviceVolumeFollowsAudioManager()
    {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        hdSoundPlayer sound = hdSoundPlayer.GetInstance();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        assertFalse(sound.IsSlientMode());
        // The ratio is the music stream volume over its maximum, here 7 over whatever maximum
        // AudioManager reports.
        assertEquals(7f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sound.GetAudioManagerVolumeRatio(), 1e-6);

        // Each call moves the music stream by one step: 7 up to 8, then down twice to 6.
        sound.SetMediaVolumeUp();
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sound.SetMediaVolumeDown();
        sound.SetMediaVolumeDown();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Vibrate counts as silent, and so does a music volume of 0 in normal ringer mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(sound.IsSlientMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertTrue(sound.IsSlientMode());
    }
}
