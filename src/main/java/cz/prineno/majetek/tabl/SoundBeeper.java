/*
 * Keeps one SoundPool shared by the whole process, built on first use, which loads five raw sounds
 * and stores their sample ids in the BEEP_ fields. beep plays one of those ids at the ring
 * stream's volume when the sounds preference is on, and it is on by default. Calling prepare early
 * builds the pool so the ids are set before a beep is needed.
 */
package cz.prineno.majetek.tabl;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

public abstract class SoundBeeper
{
	public static int BEEP_LOW;
	public static int BEEP_HIGH;
	public static int BEEP_DUAL;
	public static int BEEP_TONE;
	public static int BEEP_ERROR;
	private static volatile SoundPool pool;


	protected static void initialize(SoundPool pool, Context context)
	{
		BEEP_LOW = pool.load(context, R.raw.low, 1);
		BEEP_HIGH = pool.load(context, R.raw.high, 1);
		BEEP_DUAL = pool.load(context, R.raw.dual, 1);
		BEEP_TONE = pool.load(context, R.raw.tone, 1);
		BEEP_ERROR = pool.load(context, R.raw.error, 1);
	}

	protected static SoundPool getPool(Context context)
	{
		if (pool == null)
		{
			synchronized (SoundBeeper.class)
			{
				// Another thread may have built the pool while this one waited for the lock.
				if (pool != null) return pool;
				// Plays up to two sounds at once on the ring stream.
				SoundPool newPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
				initialize(newPool, context);
				// Set only after initialize, so a thread that sees a non-null pool also sees the
				// sample ids already loaded.
				SoundBeeper.pool = newPool;
			}
		}
		return pool;
	}

	public static void beep(Context context, int beepId)
	{
		try
		{
			if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.PREF_SOUNDS_ENABLED, true))
			{
				AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				float volume = mgr.getStreamVolume(AudioManager.STREAM_RING);
				getPool(context).play(beepId, volume, volume, 1, 0, 1.0f);
			}
		}
		catch (Exception e)
		{
			//Failures to beep are ignored.
		}
	}

	public static void prepare(Context context)
	{
		getPool(context);
	}
}
