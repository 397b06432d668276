package audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.log.ErrorLogger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SoundEffectPlayer
{
	private HashMap<String, Integer> soundIds; //HashMap de identificadores de sonido, relaciona el nombre del sonido con su identificador dado por SoundPool
	private HashMap<String, Integer> priorities; //HashMap de prioridades de sonido relacionando el nombre del sonido con su prioridad en reproducción
	private HashMap<String, Integer> loops; //HashMap de loops (id + loops)
	private HashMap<String, Float> volumes; //Relaciona el nombre del audio con su volumen
	private SoundPool soundPool = null; //Soundpool de la actividad, estas se reproducen lo mas rápido posible
	private int maxStreams;
	final ConcurrentHashMap<Integer, Integer> loaded = new ConcurrentHashMap<Integer, Integer>(); //Estado de carga de cada muestra (id de SoundPool)
	
	public SoundEffectPlayer() //MLA_SoundPool
	{
		ErrorLogger.logDebug("+++ MLA_SoundPool +++");
		// Must be set before initSoundPool, which sizes the pool with it.
		maxStreams = 10;
		try
		{
			ErrorLogger.logDebug("+++ ResetSP +++");
			try
			{
				ErrorLogger.logDebug("+++ IniListaSP +++");
				try
				{
					ErrorLogger.logDebug("+++ LimpListaSP +++");
					try
					{
						if(soundIds != null)
						{
							soundIds.clear();
							soundIds = null;
						}
						if(priorities != null)
						{
							priorities.clear();
							priorities = null;
						}
						if(loops != null)
						{
							loops.clear();
							loops = null;
						}
						if(volumes != null)
						{
							volumes.clear();
							volumes = null;
						}
					}
					catch(Exception e)
					{
						ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:LimpListaSP", Log.getStackTraceString(e));
					}
					soundIds = new HashMap<String, Integer>();
					priorities = new HashMap<String, Integer>();
					loops = new HashMap<String, Integer>();
					volumes = new HashMap<String, Float>();
				}
				catch(Exception e)
				{
					ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:IniListaSP", Log.getStackTraceString(e));
				}
				if(soundPool != null)
				{
					soundPool.release();
					soundPool = null;
				}
			}
			catch(Exception e)
			{
				ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:ResetSP", Log.getStackTraceString(e));
			}
			initSoundPool();
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:MLA_SoundPool", Log.getStackTraceString(e));
		}
	}

	/* Crea el SoundPool si no existe, según la versión de Android
	 */
	@SuppressWarnings("deprecation")
	private void initSoundPool() //IniciarSoundPool //TODO corregir deprecated
	{
		ErrorLogger.logDebug("+++ IniciarSoundPool +++");
		try
		{
			if(soundPool == null)
			{
				// API 21 and later use the builder with game and sonification attributes. Older
				// versions use the music stream constructor.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					/* UNKNOWN, GAME, MEDIA, ALARM, NOTIFICATION, RING, CALL, SYSTEM y ACCESIBILITY
					 * Content Type: MUSIC, MOVIE, SPEECH, SONIFICATION y UNKNOWN
					 */
					AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
					soundPool = new SoundPool.Builder().setAudioAttributes(attrs).setMaxStreams(maxStreams).build();
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
					{

						@Override
						public final void onLoadComplete(final SoundPool pool, final int sampleId,
						    final int status)
						{
							// Kept per sample, so autoPlay waits for its own sample; 0 is success.
							loaded.put(sampleId, status);
						}
					});
				}
				else
				{
					soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
					{

						@Override
						public final void onLoadComplete(final SoundPool pool, final int sampleId,
						    final int status)
						{
							loaded.put(sampleId, status);
						}
					});
				}
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:IniciarSoundPool", Log.getStackTraceString(e));
		}
	}

	// Autoreproducción de sonidos
	public final void autoPlay(final String sonido)
	{
		ErrorLogger.logDebug("+++ AutoPlaySonidos +++");

		try
		{
			new Thread()
			{
				@Override
				public final void run()
				{
					int acabado = 0;
					// No timeout: if the sample's load never completes, this thread keeps polling
					// every 333 ms. A failed load ends it without playing; an unknown name plays
					// nothing.
					while(acabado == 0)
					{
						Integer status = soundIds.containsKey(sonido) ? loaded.get(soundIds.get(sonido)) : Integer.valueOf(-1);
						if(status != null)
						{
							if(status == 0)
							{
								playSound(sonido);
							}
							acabado = 1;
						}
						else
						{
							SystemClock.sleep(333); //Pausar 333ms
						}
					}
				}
			}.start();
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:AutoPlaySonidos", Log.getStackTraceString(e));
		}
	}

	//Establecer el volumen del sonido
	public final void setVolume(String sonido, float volumen)
	{
		ErrorLogger.logDebug("+++ VolumenSonidos +++");
		try
		{
			if(volumes.containsKey(sonido) || soundIds.containsKey(sonido))
			{
				// Clamped to the 0..1 range SoundPool takes, e.g. 1.5 becomes 1 and -0.2 becomes
				// 0.
				if(volumen < 0)
				{
					volumes.put(sonido, 0f);
				}
				else if(volumen > 1)
				{
					volumes.put(sonido, 1f);
				}
				else
				{
					volumes.put(sonido, volumen);
				}
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:VolumenSonidos", Log.getStackTraceString(e));
		}
	}

	//Carga de sonidos al SoundPool
	public final boolean loadSound(AssetFileDescriptor afd, String sonidoID, float volumen)
	{
		ErrorLogger.logDebug("+++ CargarSonidos +++");
		try
		{
			initSoundPool();
			try
			{
				if(soundIds.get(sonidoID) != null)
				{
					// Reloading a name first unloads its previous sample so the pool does not keep
					// both.
					soundPool.unload(soundIds.get(sonidoID)); //id de sonido
				}

				// The load is asynchronous, so true means it was queued, not decoded. Play through
				// autoPlay to wait for completion.
				int soundId = soundPool.load(afd, 1); //File Description, priority
				soundIds.put(sonidoID, soundId);
				ErrorLogger.logDebug("+++ PrioPlaySonido +++");
				try
				{
					// soundIds already holds the name at this point, so priority is always reset
					// to 1 and loop to 0 on every load.
					if(priorities.containsKey(sonidoID) || soundIds.containsKey(sonidoID))
					{
						priorities.put(sonidoID, 1);
					}
				}
				catch(Exception e1)
				{
					ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:PrioPlaySonido", Log.getStackTraceString(e1));
				}
				ErrorLogger.logDebug("+++ LoopSonidos +++");
				try
				{
					if(loops.containsKey(sonidoID) || soundIds.containsKey(sonidoID))
					{
						loops.put(sonidoID, 0);
					}
				}
				catch(Exception e1)
				{
					ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:LoopSonidos", Log.getStackTraceString(e1));
				}
				// Runs last because setVolume only accepts names already present in soundIds.
				setVolume(sonidoID, volumen);
				return true;
			}
			catch(Exception e1)
			{
				ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:CargarSonidos 2", Log.getStackTraceString(e1));
			}
		}
		catch(Exception e1)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:CargarSonidos 1", Log.getStackTraceString(e1));
		}
		return false;
	}

	//Reproducción de sonidos almacenados
	public final int playSound(String sonidoID)
	{
		ErrorLogger.logDebug("+++ PlaySonidos +++");
		try
		{
			if(soundIds.containsKey(sonidoID))
			{
				int priority = priorities.get(sonidoID);
				int loop = loops.get(sonidoID); //0 = 1, 1 = 2, 2 = 3, etc...
				float volumen = volumes.get(sonidoID);
				int soundID = soundIds.get(sonidoID);
				// Same volume on both channels at normal rate 1. Returns the SoundPool stream id,
				// or -1 for an unknown name or an exception.
				return soundPool.play(soundID, volumen, volumen, priority, loop, 1);
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_SoundPool:PlaySonidos", Log.getStackTraceString(e));
		}
		return -1;
	}

	//Liberar el SoundPool y sus recursos de audio
	public final void release()
	{
		if(soundPool != null)
		{
			soundPool.release();
			soundPool = null;
		}
	}
}
