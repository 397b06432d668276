package audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.log.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioPlayer
{
	private HashMap<String,Integer> loopFlags; //HashMap que relaciona el nombre del audio con la bandera de reproducción continua
	private HashMap<Integer,String> idToName; //HashMap que relaciona el número con el nombre del audio
	private HashMap<String,String> namePaths; //HashMap que relaciona el nombre del audio con su dirección
	private String currentName = ""; //Nombre del audio actual
	public MediaPlayer player;
	volatile int state = 0; //Variable que almacena el estado del MediaPlayer
	boolean prepared = false;
	
	public AudioPlayer() //MLA_MediaPlayer
	{
		ErrorLogger.logDebug("+++ MLA_MediaPlayer +++");
		try
		{
			ensureHandler();
			resetPlayer();
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:MLA_MediaPlayer", Log.getStackTraceString(e));
		}
	}

	/* Reinicia el MediaPlayer y le asigna la dirección del audio;
	 * devuelve 1 si se asignó o un código de error negativo
	 */
	private int loadSource(String path)
	{
		ErrorLogger.logDebug("+++ Cargar +++");
		try
		{
			if(path != null && !path.equals(""))
			{
				// The source can only be set from the idle state, which reset guarantees. Returns
				// -11 for a null or empty path or an unexpected error.
				player.reset(); //Aquí se resetea el MediaPlayer
				try
				{
					player.setAudioStreamType(AudioManager.STREAM_MUSIC); //Se trata MediaPlayer como flujo de musica
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return -12;
				}
				try
				{
					player.setDataSource(path); //Asignar dirección
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return -13;
				}
				return 1;
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:Cargar", Log.getStackTraceString(e));
		}
		return -11;
	}

	private void resetPlayer() //Resetear e inicializar parámetros de MediaPlayer
	{
		ErrorLogger.logDebug("+++ ResetMP +++");
		try
		{
			ErrorLogger.logDebug("+++ IniLista +++");
			try
			{
				ErrorLogger.logDebug("+++ LimpLista +++");
				try
				{
					if(idToName != null)
					{
						idToName.clear();
						idToName = null;
					}
					if(namePaths != null)
					{
						namePaths.clear();
						namePaths = null;
					}
					if(loopFlags != null)
					{
						loopFlags.clear();
						loopFlags = null;
					}
				}
				catch(Exception e)
				{
					ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:LimpLista", Log.getStackTraceString(e));
				}
				idToName = new HashMap<Integer, String>();
				namePaths = new HashMap<String, String>();
				loopFlags = new HashMap<String, Integer>();
			}
			catch(Exception e)
			{
				ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:IniLista", Log.getStackTraceString(e));
			}
			ErrorLogger.logDebug("+++ IniMP +++");
			try
			{
				if(player != null)
				{
					if(player.isPlaying())
					{
						player.stop();
					}
					player.release();
					player = null;
				}
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public final void onCompletion(final MediaPlayer mediaPlayer)
					{
						setState(5);
					}
				});
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public final void onPrepared(final MediaPlayer mediaPlayer)
					{
						prepared = true;
					}
				});
				player.setOnErrorListener(new MediaPlayer.OnErrorListener()
				{
					@Override
					public final boolean onError(final MediaPlayer mediaPlayer, int what, int extra)
					{
						if(mediaPlayer.isPlaying())
						{
							mediaPlayer.stop();
						}
						// reset returns the player to its idle state, so loadSource can set a new
						// source on it.
						mediaPlayer.reset();
						setState(-1);
						// Returning true keeps MediaPlayer from also calling the completion listener,
						// so the state stays -1 and the next play loads the source again.
						return true;
					}
				});
				setState(0);
			}
			catch(Exception e1)
			{
				ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:IniMP", Log.getStackTraceString(e1));
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:ResetMP", Log.getStackTraceString(e));
		}
	}

	private int prepare() //Preparar MediaPlayer
	{
		ErrorLogger.logDebug("+++ Prepare +++");
		try
		{
			// Cleared before the blocking prepare so waitAndStart waits for the listener of this
			// preparation.
			prepared = false; //Notificar que no se ha preparado todavía
			player.prepare(); //Preparar audio
			return 2;
		}
		catch (IllegalStateException e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:Prepare-21", Log.getStackTraceString(e));
			return -21;
		}
		catch (IllegalArgumentException e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:Prepare-22", Log.getStackTraceString(e));
			return -22;
		}
		catch (IOException e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:Prepare-23", Log.getStackTraceString(e));
			return -23;
		}
	}

	private void waitAndStart() //Esperar a que se prepare el audio y empezarlo
	{
		ErrorLogger.logDebug("+++ HiloEsperarStart +++");
		ensureHandler();
		try
		{
			Thread waitThread = new Thread(new Runnable()
			{
				@Override
				public final void run()
				{
					ErrorLogger.logDebug("+++ EsperarCargarAudio +++");
					int n = 0;
					do
					{
						try
						{
							SystemClock.sleep(250); //Esperar 250 milisegundos
							n++;
						}
						catch(Exception e)
						{
							ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:EsperarCargarAudio", Log.getStackTraceString(e));
							break;
						}
					}
					while(!prepared && n < 250);
					// A stop while waiting (state 6) cancels the start.
					if(state != 6)
					{
						player.start(); //Empezar a reproducir el audio
						setState(3);
						ErrorLogger.logDebug(" +-+-+ Start +-+-+ ");
					}
				}
			});
			waitThread.start(); //Empezar el hilo de espera
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:HiloEsperarStart", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Every state code goes through here. 1 means the source is loaded, 2 prepared, 3 started, 5
	 * completed, 6 stopped, 0 reset and -1 error. Negative codes come from loadSource (-11..-13)
	 * and prepare (-21..-23), and -10 means reporting failed.
	 */
	final void setState(int nuevoe)
	{
		try
		{
			state = nuevoe;
			ensureHandler();
			if(handler != null)
			{
				// stateTask reads the field when it runs, not the value passed in, so two quick
				// changes can both report the later state.
				handler.post(stateTask);
			}
		}
		catch(Exception e)
		{
			onStateChanged(-10);
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:EstAudioAct", Log.getStackTraceString(e));
		}
	}
	
	//Agregar audio
	public final int addAudio(String audioName, String audioPath) //AddAudio
	{
		ErrorLogger.logDebug("+++ AddAudio +++");
		// Resetting also clears every registered name, path and loop flag.
		if(player == null || state == -1)
		{
			resetPlayer();
		}
		try
		{
			// A null name throws and returns -1. The method returns 1 whenever both strings are
			// non-empty, even if the path is not a regular file and nothing is stored.
			if(!audioName.equals("") && audioPath != null && !audioPath.equals(""))
			{
				File audioFile = new File(audioPath);
				if(audioFile.isFile())
				{
					if(!idToName.containsValue(audioName))
					{
						// Ids are sequential from 0. Re-adding a known name keeps its id but
						// replaces the path and resets the loop flag.
						idToName.put(idToName.size(), audioName); //size = HashMap.size()
					}
					namePaths.put(audioName, audioPath); //put(String key, Object value)
					loopFlags.put(audioName, 0); //Inicialmente no se repiten
				}
				return 1;
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:AddAudio", Log.getStackTraceString(e));
		}
		ErrorLogger.logDebug("--- AddAudio (-1) ---");
		return -1;
	}
	
	public final void stop() //Detener efecto de audio
	{
		// A prepared or completed player may still have a start pending in waitAndStart.
		if(player.isPlaying() || state == 2 || state == 5)
		{
			player.stop();
			setState(6);
			ErrorLogger.logDebug(" ++++ Stop ++++ ");
		}
	}
	
	public final synchronized void playAudio(String audioName)
	{
		ErrorLogger.logDebug("+++ AccMotorAudio +++");
		try
		{
			if(player == null)
			{
				resetPlayer();
			}
			if(player.isPlaying())
			{
				// This stop does not change state, so replaying the same name while playing (state
				// 3) falls to the final branch and reloads the source.
				player.stop();
			}
			// Names not registered through addAudio, and the empty name, are ignored after the
			// stop above.
			if(!audioName.equals("") && idToName.containsValue(audioName))
			{
				if(audioName.equals(currentName))
				{
					if(state == 0 || state == -1)
					{
						currentName = audioName;
						setState(loadSource(namePaths.get(currentName)));
						if(state == 1)
						{
							setState(prepare());
						}
						if(state == 2)
						{
							waitAndStart();
						}
					}
					else if(state == 1 || state == 6)
					{
						setState(prepare());
						if(state == 2)
						{
							waitAndStart();
						}
					}
					else if(state == 2 || state == 4 || state == 5)
					{
						waitAndStart();
					}
					else
					{
						currentName = audioName;
						setState(loadSource(namePaths.get(currentName)));
						if(state == 1)
						{
							setState(prepare());
						}
						if(state == 2)
						{
							waitAndStart();
						}
					}
				}
				else
				{
					currentName = audioName;
					setState(loadSource(namePaths.get(currentName)));
					if(state == 1)
					{
						setState(prepare());
					}
					if(state == 2)
					{
						waitAndStart();
					}
				}
			}
		}
		catch(Exception e)
		{
			ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:AccMotorAudio", Log.getStackTraceString(e));
		}
	}

	public void onStateChanged(int nuevoe)
	{
	}

	private Handler handler;
	/**
	 * new Handler() binds to the Looper of the calling thread, first the constructor's. If that
	 * thread has no Looper, handler stays null and setState only updates the field.
	 */
	private void ensureHandler()
	{
		if(handler == null)
		{
			try
			{
				handler = new Handler();
			}
			catch(Exception e)
			{
				ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:EstAudioAct handleHECA", Log.getStackTraceString(e));
			}
		}
	}
	
	private Runnable stateTask = new Runnable()
	{
		@Override
		public final void run()
		{
			try
			{
				onStateChanged(state);
			}
			catch(Exception e)
			{
				onStateChanged(-10);
				ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:Handler_EstMP", Log.getStackTraceString(e));
			}			
		}
	};
}
