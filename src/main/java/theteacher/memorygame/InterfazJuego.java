/*
 * Hosts the memory game screen and ties it to settings, dialogs, ads and shutdown. onCreate reads
 * theme, language and volume values from the static appManager's config store, then applies font,
 * language and system UI flags and builds click trackers. onResume calls checkStartGame, which
 * starts a loader thread that polls every 500 ms, creates the MemoryGame engine and posts its
 * later setup phases to a main-thread Handler. Ads are created from onStart and rechecked every 15
 * seconds by adCheckTask. Most dialogs share the currentDialog slot, so opening one closes the one
 * before. exitApp saves data, closes storage and finishes.
 */
package theteacher.memorygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdManager;
import app.image.ClickDebouncer;
import app.image.DatabaseWrapper;
import app.image.FileUtils;
import app.image.NumberClassifier;
import app.language.LanguageManager;
import app.language.LanguageRef;
import app.log.ErrorLogger;
import app.log.InfoSender;
import app.permission.NetworkUtils;
import app.permission.PermissionDialog;
import app.manager.AppManager;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;

/**
 * State here is shared across threads. The loader thread reads and writes gameEngine, destroyed
 * and taskRunning, while dialogs, listeners and lifecycle methods run on the main thread.
 * appManager is static, so it outlives this activity instance until exitApp sets it to null, and a
 * new instance reuses it while it is still initialized.
 */
public class InterfazJuego extends AppCompatActivity {

    // Referencia Activity
    Activity activity = null;

    // GestorAplicacion - Gestor Aplicacion
    static AppManager appManager;
    // GestorPermisos - Gestor Permisos
    private PermissionDialog permissionManager = null;
    // GestorPubli - Gestor Publi
    private AdManager adManager = null;

    // Manejador Principal
    private Handler uiHandler = new Handler();
    // Etiqueta de Log
    private String logTag = "ActMain";
    // Diálogo Ultima Actualización Mostrado
    private boolean ultActDialogShowing = false;
    // Esperar Publi
    private Runnable adCheckTask = new Runnable() {
        // Runs on uiHandler, first 5 s after initAds creates the ad manager. Each pass reposts
        // itself 15 s later, so the cycle lasts until onDestroy removes it. Work happens only
        // while NetworkUtils reports a connection; offline passes just reschedule.
        @Override
        public final void run() {
            try {
                // Verificar Conexión
                if (NetworkUtils.isConnected(getBaseContext())) {
                    // Publi
                    try {
                        // Nulo
                        if (adManager == null) {
                            // Iniciar Publi
                            initAds();
                        }
                        // No Nulo
                        if (adManager != null) {
                            // Mostrar Publi
                            if ((AdManager.getAdMode() == 0) && (!adManager.adsDisabled)) {
                                // With ad mode 0, ads are turned off and the banner hidden.
                                // Testing adsDisabled first makes this happen once rather than on
                                // every 15 s pass.
                                adManager.setAdsDisabled(true);
                                adManager.setBannerVisible(false);
                            } else if (AdManager.getAdMode() != 0) {
                                // Any nonzero mode re-enables ads that were off. Because initAds
                                // starts with ads disabled, the first online pass with a nonzero
                                // mode always takes this branch and rebuilds the game menu.
                                if (adManager.adsDisabled) {
                                    adManager.setAdsDisabled(false);
                                    adManager.setBannerVisible(true);
                                    // Reiniciar Menu del Motor Juego
                                    gameEngine.needsReinit = true;
                                    // The flag is set and consumed in the same step, so initMenu
                                    // runs on each off-to-on switch and needsReinit is false
                                    // afterwards. A null gameEngine here throws, and the catch
                                    // below then skips the banner and interstitial requests for
                                    // this pass.
                                    if (gameEngine.needsReinit) {
                                        gameEngine.initMenu();
                                        gameEngine.needsReinit = false;
                                    }
                                }
                                // Banner
                                if (!adManager.adReady) {
                                    // Banner loading is retried on each pass until adReady turns
                                    // true. A failure is logged in its own catch so the
                                    // interstitial step still runs.
                                    try {
                                        adManager.loadBanner();
                                    } catch (Exception e) {
                                        ErrorLogger.logSendError("Error_InterfazJuego:CheckPubli 1", Log.getStackTraceString(e));
                                    }
                                }
                                // Intersticial
                                if (!adManager.interstitialLoaded) {
                                    // Asked again on every pass while no interstitial is loaded.
                                    adManager.shouldShowInterstitial();
                                }
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:CheckPubli", Log.getStackTraceString(e));
                    }
                }
                // Esperar Hilo
                uiHandler.postDelayed(this, 15 * 1000);
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:Run_HCheckPubli", Log.getStackTraceString(e));
            }
        }
    };

    // Salida App
    private ClickDebouncer exitListener;
    // Laboratorio - Desarrollador
    ClickDebouncer flyJamListener;
    // FlyJam - Texto Datos
    private TextView flyJamDataText;
    // FlyJam - Texto Clave
    private EditText flyJamKeyInput;

    // Valoración - Estrellas
    private ImageView star1;
    /**
     * The five star views are reassigned each time showRatingDialog inflates its layout. Until
     * then they are null, and updateRatingStars throws into its own catch.
     */
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    // Valoración Seleccionada
    private int selectedRating = 0;

    // Tema App
    private int themeIndex = 0;
    // Idioma App
    private int languageIndex = 0;
    // Switches
    // Sonido
    boolean soundEnabled = true;
    // Música
    boolean musicEnabled = true;
    // Vista - Diálogo Volumen
    View volumeDialogView;
    // Slider - Volumen Sonido
    SeekBar soundVolumeSeekBar;
    // Texto - Volumen Sonido
    TextView soundVolumeText;
    // Layout - Controles Sonido
    LinearLayout soundControlLayout;
    // Boton - Sonido
    ImageView soundToggle;
    // Slider - Volumen Música
    SeekBar musicVolumeSeekBar;
    // Texto - Volumen Música
    TextView musicVolumeText;
    // Layout - Controles Música
    LinearLayout musicControlLayout;
    // Boton - Música
    ImageView musicToggle;
    // Volumen Sonido
    int soundVolume = 75;
    // Volumen Música
    int musicVolume = 10;
    // Dialogo Inicio Juego
    boolean elemDescDialogShowing = false;
    // Idioma - Selecion
    private int[] selectedLanguageIds = new int[]{0, 3, 4, 5, 6, 9, 11, 15, 20, 21, 22, 25, 26,
            27, 30, 31, 32, 37, 38, 40, 41, 43, 45, 46, 50, 52, 53, 55, 56, 61, 63, 64, 67, 68,
            69, 70, 71, 74, 75, 78, 79, 87, 91, 94, 96, 97, 98, 99, 100, 109};
    // Referencia Idioma
    private LanguageRef languageRegistry;
    /**
     * Snapshot of languageIndex taken in onCreate and handed to LanguageManager.applyLanguage.
     */
    private int languageIndexCopy = 0;

    // Diálogos
    Dialog currentDialog = null;
    /**
     * The rating and update dialogs keep their own slots, so they can stay open while another
     * dialog uses currentDialog. goToStore closes currentDialog and ultActDialog but leaves
     * ratingDialog open.
     */
    private Dialog ratingDialog = null;
    /**
     * Paired with ultActDialogShowing, which showUltActDialog checks so it does not stack copies.
     */
    private Dialog ultActDialog = null;

    // MotorJuego principal
    MemoryGame gameEngine = null;
    // Manejador Alt
    Handler backgroundHandler = null;
    // Detener el hilo de carga
    volatile boolean destroyed = false;
    // Marcador para evitar hilos simultáneos
    boolean taskRunning = false;

    // Iniciar el juego en el siguiente ciclo
    Runnable initPhaseTwoTask = new Runnable() {
        // Posted by the loader thread to backgroundHandler, so it runs on the main thread where
        // checkStartGame created that handler. It builds the engine only while the menu is not
        // built. It clears taskRunning afterwards, on success or failure, so the loader can post
        // the next phase.
        @Override
        public void run() {
            try {
                try {
                    if (gameEngine != null && !gameEngine.menuBuilt) {
                        gameEngine.initGameEngine();
                    }
                } catch (Exception e) {
                    taskRunning = false;
                    ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase2", Log.getStackTraceString(e));
                }
                taskRunning = false;
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:IniCargJuegoF2", Log.getStackTraceString(e));
            }
        }
    };

    Runnable initPhaseThreeTask = new Runnable() {
        // Phase three runs once the menu exists. It closes the instructions dialog if still open,
        // sets destroyed so the loader loop ends, and applies the stored volumes as fractions.
        // Example: soundVolume 75 gives 0.75f, musicVolume 10 gives 0.1f, and a switched-off -1
        // gives -0.01f. If the menu is not built yet, only taskRunning is cleared.
        @Override
        public void run() {
            try {
                try {
                    if (gameEngine.menuBuilt) {
                        // Cerrar diálogo de instrucciones
                        if (elemDescDialogShowing && currentDialog != null) {
                            // The dialog is closed only when the instructions flag is set and the
                            // shared slot still holds a dialog.
                            currentDialog.dismiss();
                            currentDialog = null;
                            elemDescDialogShowing = false;
                        }
                        // The loader thread checks this flag after each 500 ms sleep, so it exits
                        // on its next turn. onDestroy sets the same flag.
                        destroyed = true;
                        // Configurar volúmenes
                        gameEngine.setSoundVolume(soundVolume / 100.0f);
                        gameEngine.setMusicVolume(musicVolume / 100.0f);
                    }
                } catch (Exception e) {
                    taskRunning = false;
                    ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase3", Log.getStackTraceString(e));
                }
                taskRunning = false;
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:IniCargJuegoF3", Log.getStackTraceString(e));
            }
        }
    };

    // Cargar Publi
    private void initAds() {
        // Builds the ad manager once per instance from the app manager's server URL, list path and
        // cache folder (configDir plus adCacheFolder), then binds the banner view and the
        // interstitial unit id from resources. Every call, including later onStart calls, ends
        // with a banner load when a manager exists. If construction throws, adManager stays null
        // and adCheckTask is not scheduled, so the next onStart tries again.
        try {
            if (adManager == null) {
                try {
                    // GestorPubli - Gestor Publi
                    adManager = new AdManager(activity, appManager.adServerUrl, appManager.adListPath,
                            appManager.configDir + appManager.adCacheFolder);
                    // Cargar AdView
                    adManager.initAdView((AdView) findViewById(R.id.AdPubli),
                            activity.getResources().getString(R.string.AdPubli_Banner_id));
                    // Cargar Ad Intersticial
                    adManager.initInterstitial(
                            activity.getResources().getString(R.string.AdPubli_Inters_id));
                    // Mostrar Publi
                    uiHandler.postDelayed(adCheckTask, 5000);
                    // Ads start disabled with the banner hidden. The first adCheckTask pass, 5 s
                    // later, turns them on when the ad mode is nonzero.
                    adManager.setAdsDisabled(true);
                    adManager.setBannerVisible(false);
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:IniAdView", Log.getStackTraceString(e));
                }
            }
            // Cargar Banner
            if (adManager != null) {
                adManager.loadBanner();
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:IniPubli", Log.getStackTraceString(e));
        }
    }

    // Diálogo Volumen Sonido
    private void showSoundVolumeDialog() {
        // soundVolume holds a percent from 0 to 100, or -1 for off. The toggle and slider update
        // the engine right away and write the value as text to config key "VolSonido". Only the
        // close button calls saveConfig. The dialog replaces whatever currentDialog held.
        try {
            volumeDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_config_volaudio, (ViewGroup) findViewById(R.id.DialogConfigVolAudio));
            ImageView closeButton = (ImageView) volumeDialogView.findViewById(R.id.BtIV_DialogCerrar);
            soundToggle = (ImageView) volumeDialogView.findViewById(R.id.DialogConfigApp_BtIvActVoz);
            soundControlLayout = (LinearLayout) volumeDialogView.findViewById(R.id.DialogConfigApp_LLControlVolVoz);
            // -1 indica sonido desactivado
            if (soundVolume == -1) {
                soundEnabled = false;
            } else {
                soundEnabled = true;
            }
            if (soundEnabled) {
                soundToggle.setImageResource(R.drawable.img_bt_on);
                soundControlLayout.setVisibility(View.VISIBLE);
            } else {
                soundToggle.setImageResource(R.drawable.img_bt_off);
                soundControlLayout.setVisibility(View.GONE);
            }
            // Activar - Desactivar Sonido
            soundToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // Turning sound on always restores 75 rather than the last level.
                        // setProgress also fires onProgressChanged, which sets the same value and
                        // text again. The text and slider fields are assigned later in this
                        // method, before any click can arrive.
                        if (!soundEnabled) {
                            soundToggle.setImageResource(R.drawable.img_bt_on);
                            soundControlLayout.setVisibility(View.VISIBLE);
                            soundVolumeText.setText("75%");
                            soundEnabled = true;
                            soundVolume = 75;
                            soundVolumeSeekBar.setProgress(soundVolume);
                        } else {
                            soundToggle.setImageResource(R.drawable.img_bt_off);
                            soundControlLayout.setVisibility(View.GONE);
                            soundEnabled = false;
                            // Off is stored as -1, so the engine then receives -1 / 100.0f =
                            // -0.01f.
                            soundVolume = -1;
                        }
                        if (gameEngine != null) {
                            gameEngine.setSoundVolume(soundVolume / 100.0f);
                        }
                        // Stores "75" or "-1" in the config store; writing it to storage waits for
                        // saveConfig.
                        appManager.configStore.putValue("VolSonido", String.valueOf(soundVolume));
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolAudio->BtIvActVoz", Log.getStackTraceString(e));
                    }
                }
            });
            try {
                soundVolumeText = (TextView) volumeDialogView.findViewById(R.id.DialogConfigApp_TvVolVoz);
                // The percent sign is appended before String.valueOf, so 75 shows as "75%". When
                // sound is off, the hidden text reads "-1%".
                soundVolumeText.setText(String.valueOf(soundVolume + "%"));
                soundVolumeSeekBar = (SeekBar) volumeDialogView.findViewById(R.id.DialogConfigApp_SBVolVoz);
                soundVolumeSeekBar.setProgress(soundVolume);
                // onProgressChanged ignores fromUser, so programmatic setProgress calls also
                // update the text and the engine.
                soundVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        soundVolume = progress;
                        soundVolumeText.setText(soundVolume + "%");
                        if (gameEngine != null) {
                            gameEngine.setSoundVolume(soundVolume / 100.0f);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, the volume is applied, a test sound plays if the engine
                        // reports its sounds loaded, and the final value is stored. Values reached
                        // mid-drag are never written to config.
                        if (gameEngine != null) {
                            gameEngine.setSoundVolume(soundVolume / 100.0f);
                            // Sonido de prueba
                            if (gameEngine.soundsLoaded) {
                                gameEngine.soundPlayer.playSound("SonidoAcierto");
                            }
                        }
                        appManager.configStore.putValue("VolSonido", String.valueOf(soundVolume));
                    }
                });
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolAudio->tvVolSonido", Log.getStackTraceString(e));
            }
            try {
                // Any dialog in currentDialog is dismissed first, so this dialog replaces it
                // rather than stacking on it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(volumeDialogView);
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                currentDialog = builder.create();
                currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                currentDialog.show();
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolAudio->Show", Log.getStackTraceString(e));
            }
            // Cerrar y Guardar Configuración
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // The dialog closes in every case: saving succeeds, saving throws, or
                        // saving is skipped because the manager or store is missing. Only the last
                        // case shows a toast.
                        if (appManager != null && appManager.configStore != null) {
                            appManager.saveConfig();
                        } else {
                            Toast.makeText(getBaseContext(), activity.getString(R.string.GTextoToast_ErrorGuardarConfApp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolAudio->btCancelar.setOnClickListener",
                                Log.getStackTraceString(e));
                    }
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolAudio", Log.getStackTraceString(e));
        }
    }

    // Diálogo Volumen Música
    private void showMusicVolumeDialog() {
        // Mirrors the sound dialog for music, with default 10, key "VolMusica" and -1 for off.
        // Switching off calls stopMusic instead of sending a volume, and releasing the slider
        // plays no test sound.
        try {
            volumeDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_config_volmusic, (ViewGroup) findViewById(R.id.DialogConfigVolMusic));
            ImageView closeButton = (ImageView) volumeDialogView.findViewById(R.id.BtIV_DialogCerrar);
            musicToggle = (ImageView) volumeDialogView.findViewById(R.id.DialogConfigApp_BtIvActMusica);
            musicControlLayout = (LinearLayout) volumeDialogView.findViewById(R.id.DialogConfigApp_LLControlVolMusica);
            // -1 indica música desactivada
            if (musicVolume == -1) {
                musicEnabled = false;
            } else {
                musicEnabled = true;
            }
            if (musicEnabled) {
                musicToggle.setImageResource(R.drawable.img_bt_on);
                musicControlLayout.setVisibility(View.VISIBLE);
            } else {
                musicToggle.setImageResource(R.drawable.img_bt_off);
                musicControlLayout.setVisibility(View.GONE);
            }
            // Activar - Desactivar Música
            musicToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // Turning music on resets it to 10 and sends 0.1f to the engine.
                        if (!musicEnabled) {
                            musicToggle.setImageResource(R.drawable.img_bt_on);
                            musicControlLayout.setVisibility(View.VISIBLE);
                            musicVolumeText.setText("10%");
                            musicEnabled = true;
                            musicVolume = 10;
                            musicVolumeSeekBar.setProgress(musicVolume);
                            if (gameEngine != null) {
                                gameEngine.setMusicVolume(musicVolume / 100.0f);
                            }
                        } else {
                            musicToggle.setImageResource(R.drawable.img_bt_off);
                            musicControlLayout.setVisibility(View.GONE);
                            musicEnabled = false;
                            // The engine's music is stopped instead of being sent -0.01f, as the
                            // sound path does.
                            musicVolume = -1;
                            if (gameEngine != null) {
                                gameEngine.stopMusic();
                            }
                        }
                        appManager.configStore.putValue("VolMusica", String.valueOf(musicVolume));
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolMusic->BtIvActMusica", Log.getStackTraceString(e));
                    }
                }
            });
            try {
                musicVolumeText = (TextView) volumeDialogView.findViewById(R.id.DialogConfigApp_TvVolMusica);
                musicVolumeText.setText(String.valueOf(musicVolume + "%"));
                musicVolumeSeekBar = (SeekBar) volumeDialogView.findViewById(R.id.DialogConfigApp_SBVolMusica);
                musicVolumeSeekBar.setProgress(musicVolume);
                musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        musicVolume = progress;
                        musicVolumeText.setText(musicVolume + "%");
                        if (gameEngine != null) {
                            gameEngine.setMusicVolume(musicVolume / 100.0f);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        if (gameEngine != null) {
                            gameEngine.setMusicVolume(musicVolume / 100.0f);
                        }
                        // Only the release writes the music value to config, for example as "10".
                        appManager.configStore.putValue("VolMusica", String.valueOf(musicVolume));
                    }
                });
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolMusic->SB_VolMusica", Log.getStackTraceString(e));
            }
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(volumeDialogView);
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                currentDialog = builder.create();
                currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                currentDialog.show();
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolMusic->Show", Log.getStackTraceString(e));
            }
            // Cerrar y Guardar Configuración
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        if (appManager != null && appManager.configStore != null) {
                            appManager.saveConfig();
                        } else {
                            Toast.makeText(getBaseContext(), activity.getString(R.string.GTextoToast_ErrorGuardarConfApp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolMusic->btCancelar.setOnClickListener",
                                Log.getStackTraceString(e));
                    }
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogConfigVolMusic", Log.getStackTraceString(e));
        }
    }

    // Diálogo Información App
    private void showInfoAppDialog() {
        // Shows app info in the shared slot. Tapping the info text feeds flyJamListener with tag
        // "DialogFJ"; its handler in onCreate opens the lab dialog once it reports three or more
        // clicks. The contact row opens an email chooser.
        try {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_infoapp, (ViewGroup) findViewById(R.id.DialogInfoApp));
            ImageView closeButton = (ImageView) view.findViewById(R.id.BtIV_DialogCerrar);
            TextView infoText = (TextView) view.findViewById(R.id.Dialog_TvInfoApp);
            LinearLayout contactLayout = (LinearLayout) view.findViewById(R.id.DialogInfoApp_LLContact);
            LinearLayout removeAdsLayout = (LinearLayout) view.findViewById(R.id.DialogInfoApp_LLQuitarPubli);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
            currentDialog = builder.create();
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
            // Acceso Laboratorio
            infoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The tag tells onClickTracked which action to take; for "DialogFJ" that is
                    // showFlyJamDialog.
                    flyJamListener.startClickTracking("DialogFJ");
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
            // Contacto por Email
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // Recipient, subject and chooser title all come from string resources.
                        // Launch failures are only logged.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.email)});
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.DialogInfoApp_TvEnvSugerencia));
                        startActivity(Intent.createChooser(intent, activity.getString(R.string.DialogInfoApp_TvEnviarEmail)));
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoApp->LLContact", Log.getStackTraceString(e));
                    }
                }
            });
            removeAdsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoApp", Log.getStackTraceString(e));
        }
    }

    // Cambiar Imagen Estrellas Valoración
    private void updateRatingStars(int rating) {
        // Star one is always lit; star n is lit when rating is at least n. Example: rating 3
        // lights stars 1 to 3 and dims 4 and 5. Rating 5 lights all five and returns early,
        // skipping the final dim step.
        try {
            star1.setImageResource(R.drawable.img_estrella_on);
            if (rating >= 2) {
                star2.setImageResource(R.drawable.img_estrella_on);
            } else {
                star2.setImageResource(R.drawable.img_estrella_off);
            }
            if (rating >= 3) {
                star3.setImageResource(R.drawable.img_estrella_on);
            } else {
                star3.setImageResource(R.drawable.img_estrella_off);
            }
            if (rating >= 4) {
                star4.setImageResource(R.drawable.img_estrella_on);
            } else {
                star4.setImageResource(R.drawable.img_estrella_off);
            }
            if (rating >= 5) {
                star5.setImageResource(R.drawable.img_estrella_on);
                return;
            }
            star5.setImageResource(R.drawable.img_estrella_off);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:CambImgValorarApp", Log.getStackTraceString(e));
        }
    }

    // Ir a Google Play
    private void goToStore(int appOption) {
        // Logs the pressed option, then opens a market details page picked by the option; 1, 2, 3
        // and 4 each map to one package. Afterwards it stores "-1" under "ValorarApp" and closes
        // currentDialog and ultActDialog, whether or not the store opened. Each step has its own
        // try, so a failure in one does not skip the rest.
        try {
            appManager.logAnalyticsEvent("Pul_IrGooglePlay:" + appOption);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:IrGooglePlay->RegistroSeguiAnalytics", Log.getStackTraceString(e));
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Both branches map 1 to 4 to the same pages; the split only decides whether a
            // negative option is flipped. A zero or out-of-range option leaves the intent without
            // data.
            if (appManager != null && appManager.configStore != null && appManager.configStore.fullVersion && appOption > 0) {
                if (appOption == 1) {
                    intent.setData(Uri.parse("market://details?id=com.example.learnadd"));
                } else if (appOption == 2) {
                    intent.setData(Uri.parse("market://details?id=com.example.learnsubtraction"));
                } else if (appOption == 3) {
                    intent.setData(Uri.parse("market://details?id=com.example.additionandsubtraction"));
                } else if (appOption == 4) {
                    intent.setData(Uri.parse("market://details?id=com.example.memorygame"));
                }
            } else {
                // Opción negativa: usar su valor absoluto
                if (appOption < 0) {
                    // Example: -3 becomes 3 and opens the same page as option 3.
                    appOption = -appOption;
                }
                if (appOption == 1) {
                    intent.setData(Uri.parse("market://details?id=com.example.learnadd"));
                } else if (appOption == 2) {
                    intent.setData(Uri.parse("market://details?id=com.example.learnsubtraction"));
                } else if (appOption == 3) {
                    intent.setData(Uri.parse("market://details?id=com.example.additionandsubtraction"));
                } else if (appOption == 4) {
                    intent.setData(Uri.parse("market://details?id=com.example.memorygame"));
                }
            }
            try {
                // If launching fails, the user sees a toast and the error is logged.
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getBaseContext(),
                        activity.getString(R.string.GTextToast_ErrorRedirigirApp), Toast.LENGTH_LONG).show();
                ErrorLogger.logSendError("Error_InterfazJuego:IrGooglePlay 1", Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:IrGooglePlay 2", Log.getStackTraceString(e));
        }
        try {
            if (appManager != null && appManager.configStore != null) {
                // Written even when the launch above failed.
                appManager.configStore.putValue("ValorarApp", "-1");
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:IrGooglePlay 3", Log.getStackTraceString(e));
        }
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
            if (ultActDialog != null) {
                ultActDialog.dismiss();
                ultActDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:IrGooglePlay 4", Log.getStackTraceString(e));
        }
    }

    // Salir App - Guardar Datos
    private void exitApp() {
        // Saves and releases the static app manager, then always finishes. Order matters:
        // saveConfig and the ad-data row update run while the database is still open, and only
        // then is the database closed and dropped. Without a database, an existing config file is
        // rewritten instead. Ad statistics go to analytics before the session ends. The manager
        // fields and appManager are then cleared, so the next onCreate builds a fresh manager.
        try {
            if (appManager != null) {
                AppManager manager = appManager;
                ErrorLogger.logDebug("GuardDat");
                try {
                    if (manager.dbReady) {
                        manager.saveConfig();
                        ErrorLogger.logDebug("ActBD_DatPubli");
                        try {
                            ContentValues values = new ContentValues();
                            // Ad state is serialized by the class-level AdManager.toConfigString
                            // and stored in the "DatPubli" column.
                            values.put("DatPubli", AdManager.toConfigString());
                            // The ad data is written to the record of version refVersion, and only when
                            // the database is in use.
                            manager.updateConfigRow(values, manager.refVersion);
                        } catch (Exception e) {
                            ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ActBD_DatPubli", Log.getStackTraceString(e));
                        }
                    }
                    // Closing comes after the row update above, which needs the open database.
                    // manager.db is cleared even if close throws.
                    if (manager.dbReady && manager.db != null) {
                        DatabaseWrapper database = manager.db;
                        ErrorLogger.logDebug("+++ FinalBD +++");
                        try {
                            if (database.database != null) {
                                database.database.close();
                            }
                        } catch (Exception e) {
                            ErrorLogger.logDetail("Error_MyLibG_MLG_BD:FinalBD", Log.getStackTraceString(e));
                        }
                        manager.db = null;
                    } else if (manager.fileReady) {
                        // The file fallback runs only when no database is ready and fileReady is
                        // set. It only rewrites a file that already exists at configDir +
                        // "/.config". The content is two brace-wrapped blocks on two lines, config
                        // text first and ad data second, as "{config}\n{ads}".
                        File file = new File(manager.configDir + "/.config");
                        if (file.isFile()) {
                            FileUtils.writeText("{" + manager.configStore.toConfigString() + "}\n{" + AdManager.toConfigString() + "}",
                                    file, FileUtils.ENCODING_UTF8, FileUtils.enabled);
                        }
                    }
                    if (manager.analytics != null) {
                        // buildAnalyticsData must yield four comma-separated integers. Example:
                        // "12,1,3,0" gives Imp 12, ClickImp 1, Inters 3 and ClickInters 0. Any
                        // other part count logs nothing, and a non-numeric part throws and is
                        // caught below.
                        String stats = AdManager.buildAnalyticsData();
                        try {
                            // Impresiones y clics: banner e intersticial
                            String[] parts = stats.split(",");
                            if (parts.length == 4) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("Imp", Integer.valueOf(parts[0]));
                                bundle.putInt("ClickImp", Integer.valueOf(parts[1]));
                                bundle.putInt("Inters", Integer.valueOf(parts[2]));
                                bundle.putInt("ClickInters", Integer.valueOf(parts[3]));
                                manager.analytics.analytics.logEvent("SeguiImprePubli", bundle);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logDetail("Error_SeguiAnalytics_GestorApp:InfoSeguiAnalytics_BannerIntersImpClick",
                                    Log.getStackTraceString(e));
                        }
                        // The session is ended and the tracker dropped. onStop, by contrast, ends
                        // the session but keeps the tracker.
                        manager.analytics.endSession();
                        manager.analytics = null;
                    }
                    manager.deviceInfo = null;
                    manager.configStore = null;
                } catch (Exception e) {
                    ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:GuardDat", Log.getStackTraceString(e));
                }
                // Clearing the static reference makes onCreate's null check build a new manager
                // next time.
                appManager = null;
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:SalirApp", Log.getStackTraceString(e));
        }
        // Sits outside every try, so the activity finishes even when saving failed.
        finish();
    }

    // Diálogo Salir
    private void showExitDialog() {
        // Confirmation dialog in the shared slot. Cancel only closes it; accept closes it and then
        // runs exitApp.
        try {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_salir, (ViewGroup) findViewById(R.id.DialogSalir));
            ImageView cancelButton = (ImageView) view.findViewById(R.id.DialogSalir_BtCancel);
            ImageView acceptButton = (ImageView) view.findViewById(R.id.DialogSalir_BtAcept);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
            currentDialog = builder.create();
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
            // No Salir
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
            // Salir
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    exitApp();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogSalir", Log.getStackTraceString(e));
        }
    }

    // Diálogo Laboratorio
    private void showFlyJamDialog() {
        // Opens the lab dialog and keeps its key field and data text in fields so flyJamListener
        // can read and fill them. Tapping the info text sends clicks under tag "DatFJ". After
        // three or more clicks, a matching key in the field makes the listener show diagnostic
        // data.
        try {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_infoflyjam, (ViewGroup) findViewById(R.id.DiaInfoFlyJam));
            ImageView closeButton = (ImageView) view.findViewById(R.id.BtIV_DialogCerrar);
            TextView infoText = (TextView) view.findViewById(R.id.DiaInfoFJ_infoFJ);
            flyJamKeyInput = (EditText) view.findViewById(R.id.DiaInfoFJ_EtClave);
            flyJamDataText = (TextView) view.findViewById(R.id.DiaInfoFJ_TvDat);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
            currentDialog = builder.create();
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
            infoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    flyJamListener.startClickTracking("DatFJ");
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogFlyJam", Log.getStackTraceString(e));
        }
    }

    // Diálogo Valoración
    final void showRatingDialog() {
        // Uses its own ratingDialog slot, so it can open over a dialog held in currentDialog.
        // Picking a star records selectedRating, redraws the stars and shows the rate button;
        // ValorarApp later reads selectedRating. Because the value is a field, it carries over
        // between openings.
        try {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_autopublic, (ViewGroup) findViewById(R.id.DialogAutoPublic));
            ImageView closeButton = (ImageView) view.findViewById(R.id.BtIV_DialogCerrar);
            star1 = (ImageView) view.findViewById(R.id.Iv_ValorarEstrella1);
            star2 = (ImageView) view.findViewById(R.id.Iv_ValorarEstrella2);
            star3 = (ImageView) view.findViewById(R.id.Iv_ValorarEstrella3);
            star4 = (ImageView) view.findViewById(R.id.Iv_ValorarEstrella4);
            star5 = (ImageView) view.findViewById(R.id.Iv_ValorarEstrella5);
            final Button rateButton = (Button) view.findViewById(R.id.Bt_ValorarApp);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            if (ratingDialog != null) {
                ratingDialog.dismiss();
                ratingDialog = null;
            }
            ratingDialog = builder.create();
            ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ratingDialog.show();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (ratingDialog != null) {
                        ratingDialog.dismiss();
                        ratingDialog = null;
                    }
                }
            });
            // The five star listeners differ only in the rating they set, from 1 to 5.
            star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        selectedRating = 1;
                        updateRatingStars(1);
                        rateButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogAutoPublic->btEst1", Log.getStackTraceString(e));
                    }
                }
            });
            star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        selectedRating = 2;
                        updateRatingStars(2);
                        rateButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogAutoPublic->btEst2", Log.getStackTraceString(e));
                    }
                }
            });
            star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        selectedRating = 3;
                        updateRatingStars(3);
                        rateButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogAutoPublic->btEst3", Log.getStackTraceString(e));
                    }
                }
            });
            star4.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        selectedRating = 4;
                        updateRatingStars(4);
                        rateButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogAutoPublic->btEst4", Log.getStackTraceString(e));
                    }
                }
            });
            star5.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        selectedRating = 5;
                        updateRatingStars(5);
                        rateButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:DialogAutoPublic->btEst5", Log.getStackTraceString(e));
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogAutoPublic", Log.getStackTraceString(e));
        }
    }

    // Diálogo Ultima Actualización
    final void showUltActDialog() {
        // Opens the update dialog unless the activity is finishing or a copy is already showing.
        // For update state 3, no close listener is set. Instead, dismissing the dialog by any
        // other means reopens it and offers the exit dialog with it.
        try {
            if (!activity.isFinishing() && !ultActDialogShowing) {
                View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_infoultact, (ViewGroup) findViewById(R.id.DialogInfoUltAct));
                ImageView closeButton = (ImageView) view.findViewById(R.id.BtIV_DialogCerrar);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                if (ultActDialog != null) {
                    ultActDialog.dismiss();
                    ultActDialog = null;
                    ultActDialogShowing = false;
                }
                ultActDialog = builder.create();
                ultActDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ultActDialog.show();
                ultActDialogShowing = true;
                // Every other state gets a close button that dismisses the dialog and clears the
                // flag.
                if (appManager.updateState != 3) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (ultActDialog != null) {
                                ultActDialog.dismiss();
                                ultActDialog = null;
                                ultActDialogShowing = false;
                            }
                        }
                    });
                    return;
                }
                // Actualización obligatoria: el diálogo se vuelve a mostrar al cerrarse
                ultActDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        if (ultActDialog != null) {
                            ultActDialog.dismiss();
                            ultActDialog = null;
                        }
                        // The flag must be cleared before the call; otherwise the showing check in
                        // showUltActDialog would return at once. The exit dialog uses
                        // currentDialog, so both dialogs can be open together.
                        ultActDialogShowing = false;
                        showUltActDialog();
                        showExitDialog();
                    }
                });
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoUltAct", Log.getStackTraceString(e));
        }
    }

    // Actualizar App
    public void ActualizarApp(View view) {
        // Takes a View so it can serve as a click handler; it always opens store option 4.
        goToStore(4); // Ir Tienda Soft
    }

    // Invitacion Amigo
    public void BtInvitacionApp(View view) {
        // Closes the shared dialog, then shares an invitation through a chooser. The text is a
        // string resource followed by a store link.
        try {
            // Cerrar Diálogo
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
            // Invitar Amigo
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.TvInvitacioAmigo)
                    + "\n https://play.google.com/store/apps/details?id=" + "com.example.sumaryrestar");
            startActivity(Intent.createChooser(intent, activity
                    .getString(R.string.TvEnviarInvitacioAmigo)));
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:BtInvitacionApp", Log.getStackTraceString(e));
        }
    }

    // Terminos de Uso
    private ImageView returnButton;
    private ScrollView titlesScroll;

    // Gratitud
    private LinearLayout gratitudeLayout;

    // Privacidad
    private LinearLayout privacyLayout;

    // Licencia
    private LinearLayout licenseLayout;

    // Diálogo Términos de Uso
    public void DialogTerminosUso(View view) {
        // Builds the terms dialog in the shared slot. The title list and the three panels are
        // swapped by visibility. A title tap hides the list and shows one panel plus the return
        // button; return shows the list again. The panel views are fields because the listeners
        // read them.
        try {
            // Definir Diálogo y Asignar Ventana
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View fDialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_infoterminosuso, (ViewGroup) findViewById(R.id.DialogInfoTerminosUso));
            // Botones - Titulos
            returnButton = (ImageView) fDialog.findViewById(R.id.BtIv_ReturnDialog);
            ImageView closeButton = (ImageView) fDialog.findViewById(R.id.BtIV_DialogCerrar);
            // Layouts - Titulos
            titlesScroll = (ScrollView) fDialog.findViewById(R.id.SvTitulos);
            // Gratitud
            gratitudeLayout = (LinearLayout) fDialog.findViewById(R.id.LLGratitud);
            // Privacidad
            privacyLayout = (LinearLayout) fDialog.findViewById(R.id.LLPrivacidad);
            // Licencia
            licenseLayout = (LinearLayout) fDialog.findViewById(R.id.LLLicencia);
            // Títulos - Gratitud
            TextView gratitudeTitle = (TextView) fDialog.findViewById(R.id.TvTitulosGratitud);
            // Títulos - Privacidad
            TextView privacyTitle = (TextView) fDialog.findViewById(R.id.TvTitulosPrivacidad);
            // Títulos - Licencia
            TextView licenseTitle = (TextView) fDialog.findViewById(R.id.TvTitulosLicencia);
            // Construir Mensaje
            builder.setView(fDialog);
            // Eliminar diálogo existente si tiene un valor distinto a nulo
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
            // Opciones
            currentDialog = builder.create();
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show(); // Mostrar Diálogo
            // Listeners
            // Regresar
            returnButton.setOnClickListener(new View.OnClickListener() {
                // All three panels are hidden, whichever one was opened, and the return button
                // becomes invisible again.
                @Override
                public final void onClick(View v) {
                    // ScrollLayout Titulos
                    titlesScroll.setVisibility(View.VISIBLE);
                    // Paneles de Información
                    gratitudeLayout.setVisibility(View.GONE);
                    privacyLayout.setVisibility(View.GONE);
                    licenseLayout.setVisibility(View.GONE);
                    // Regresar
                    returnButton.setVisibility(View.INVISIBLE);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
            // Gratitud
            gratitudeTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // ScrollLayout Titulos
                    titlesScroll.setVisibility(View.GONE);
                    // Paneles de Información
                    gratitudeLayout.setVisibility(View.VISIBLE);
                    // Regresar
                    returnButton.setVisibility(View.VISIBLE);
                }
            });
            // Privacidad
            privacyTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // ScrollLayout Titulos
                    titlesScroll.setVisibility(View.GONE);
                    // Paneles de Información
                    privacyLayout.setVisibility(View.VISIBLE);
                    // Regresar
                    returnButton.setVisibility(View.VISIBLE);
                }
            });
            // Licencia
            licenseTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // ScrollLayout Titulos
                    titlesScroll.setVisibility(View.GONE);
                    // Paneles de Información
                    licenseLayout.setVisibility(View.VISIBLE);
                    // Regresar
                    returnButton.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogTerminosUso", Log.getStackTraceString(e));
        }
    }

    // Valorar App
    public void ValorarApp(View view) {
        // Ratings of 3 or more go to store option 4. Lower ratings, including 0 when no star was
        // picked, get a thank-you toast. Example: 4 opens the store, 2 shows the toast.
        if (selectedRating >= 3) {
            goToStore(4);
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.Toast_GraciasValorarApp), Toast.LENGTH_LONG).show();
    }

    /**
     * These four handlers map to store options: LearnAdd 1, Subtraction 2, AdditionAndSubtraction
     * 3, MemoryGame 4.
     */
    public void Visit_LearnAdd(View view) {
        goToStore(1);
    }

    public void Visit_LearnAdditionAndSubtraction(View view) {
        goToStore(3);
    }

    public void Visit_LearnMemoryGame(View view) {
        goToStore(4);
    }

    public void Visit_LearnSubtraction(View view) {
        goToStore(2);
    }

    // Iniciar Juego - Verificar
    final void checkStartGame() {
        // Runs on every resume and after the no-connection dialog closes. On API 23 and up it
        // returns silently unless the permission manager exists and checkPermission returns 2.
        // When offline, it shows a dialog whose close button or any key reruns this check.
        // Otherwise it shows the instructions if the menu is not built, makes sure
        // backgroundHandler exists and starts a loader thread. Each call that gets this far starts
        // another thread.
        try {
            // Permisos
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (permissionManager == null || permissionManager.checkPermission() != 2))
                return;
            // Verificar Conexion
            if (!NetworkUtils.isConnected(activity)) {
                // The no-connection dialog replaces the shared slot. Both ways out call
                // checkStartGame again, so the dialog reappears while the device is still offline.
                try {
                    // Definir Diálogo y Asignar Ventana
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View noNetDialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.dialog_infononet, (ViewGroup) findViewById(R.id.DialogInfoNoNet));
                    // Botón
                    ImageView closeButton = (ImageView) noNetDialog.findViewById(R.id.BtIV_DialogCerrar);
                    // Construir Mensaje
                    builder.setView(noNetDialog);
                    // Eliminar diálogo existente si tiene un valor distinto a nulo
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    // Opciones
                    currentDialog = builder.create();
                    currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    currentDialog.show(); // Mostrar Diálogo
                    // Referencia de Clic
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Cerrar Diálogo
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                                currentDialog = null;
                            }
                            // Volver a Verificar
                            checkStartGame();
                        }
                    });
                    // Pulsar Tecla
                    currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public final boolean onKey(DialogInterface dialog, int
                                keyCode, KeyEvent event) {
                            // Cerrar Diálogo
                            try {
                                if (currentDialog != null) {
                                    currentDialog.dismiss();
                                    currentDialog = null;
                                }
                                // Volver a Verificar
                                checkStartGame();
                            } catch (Exception e) {
                                ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoNoNet->dialogFl.setOnKeyListener", Log.getStackTraceString(e));
                            }
                            // Returning true consumes every key, back included, so this dialog
                            // cannot be left without another connection check.
                            return true;
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoNoNet", Log.getStackTraceString(e));
                }
                return;
            }
            // Mostrar Diálogo Info Juego
            if (gameEngine == null || !gameEngine.menuBuilt) {
                // showElemDescDialog has its own showing flag, so repeated calls here do not stack
                // copies.
                showElemDescDialog();
            }
            // Iniciar Juego
            try {
                // Created here on the main thread, so setup phases posted from the loader thread
                // run on the main thread.
                if (backgroundHandler == null) {
                    backgroundHandler = new Handler();
                }
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:HIniCargJuego 1", Log.getStackTraceString(e));
            }
            // Hilo de carga
            try {
                // Loader state machine, polled every 500 ms. Example: on the first pass the engine
                // is null, so it is created and initGame runs, and later passes repeat initGame
                // until the engine is loaded. Phase two is then posted, and taskRunning blocks
                // further posts. Once phase two clears the flag and menuBuilt is true, phase three
                // is posted; it sets destroyed, and the loop ends after its sleep.
                new Thread() {
                    @Override
                    public void run() {
                        // Reset at the start so a thread started after an earlier phase three set
                        // the flag still runs its loop.
                        destroyed = false;
                        // Bucle
                        while (!destroyed) {
                            // The second half is always true once the first holds, so this tests
                            // only that the engine exists and is loaded.
                            if ((gameEngine != null) && ((gameEngine == null) || gameEngine.loaded)) {
                                // onDestroy may clear the engine and the handler between these
                                // checks and their use; the error is caught and the loop ends.
                                try {
                                    // Primera Tarea
                                    if (!taskRunning && (gameEngine != null) && !gameEngine.menuBuilt) {
                                        // taskRunning keeps later polls from posting another phase
                                        // until the posted task clears it again.
                                        backgroundHandler.post(initPhaseTwoTask);
                                        taskRunning = true;
                                    }
                                    // Segunda Tarea
                                    else if (!taskRunning && (gameEngine != null) && gameEngine.menuBuilt) {
                                        backgroundHandler.post(initPhaseThreeTask);
                                        taskRunning = true;
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase1 2", Log.getStackTraceString(e));
                                }
                            } else {
                                try {
                                    // Nulo
                                    if (gameEngine == null) {
                                        // The language is the stored setting or, when that is
                                        // "auto", the first two letters of the system locale;
                                        // "es_ES", for example, gives "es". Any error falls back
                                        // to "en".
                                        String currentLanguage;
                                        try {
                                            // Obtener Idioma Actual
                                            currentLanguage = LanguageManager.getCurrentLanguage();
                                            if (currentLanguage.equals("auto")) {
                                                currentLanguage = LanguageManager.getSystemLocale().substring(0, 2);
                                            }
                                        } catch (Exception e) {
                                            ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase1->ObtIdioAct", Log.getStackTraceString(e));
                                            currentLanguage = "en";
                                        }
                                        // MotorJuego
                                        gameEngine =
                                                new MemoryGame(activity, currentLanguage) {
                                                    // Eventos del Motor Juego
                                                    @Override
                                                    public final void onStep(int event) {
                                                        // super.onStep runs first. Event 36 opens the
                                                        // instructions dialog. Event -36 closes it when the
                                                        // instructions flag is set and the shared slot holds
                                                        // a dialog.
                                                        super.onStep(event);
                                                        try {
                                                            if (event == 36) {
                                                                showElemDescDialog();
                                                            }
                                                            if (event == -36 && elemDescDialogShowing && currentDialog != null) {
                                                                currentDialog.dismiss();
                                                                currentDialog = null;
                                                                elemDescDialogShowing = false;
                                                                return;
                                                            }
                                                        } catch (Exception e) {
                                                            ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase1->Listener_MotorJuego 1", Log.getStackTraceString(e));
                                                        }
                                                    }

                                                    // Seguimiento
                                                    @Override
                                                    public final void onMessage(String option) {
                                                        // Records the chosen option as an analytics event;
                                                        // failures are only logged.
                                                        try {
                                                            appManager.logAnalyticsEvent("Pul_CambIdioGame_Opc:" + option);
                                                        } catch (Exception e) {
                                                            ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase1->Listener_SeguiAnalytics", Log.getStackTraceString(e));
                                                        }
                                                    }

                                                    // Listener Menu
                                                    @Override
                                                    public final void onMenuClick(int typeOption) {
                                                        // Menu codes are 1 sound, 2 music, 3 rating, 4 info
                                                        // and 5 exit; any other value does nothing.
                                                        try {
                                                            if (typeOption == 1) {
                                                                showSoundVolumeDialog();
                                                                return;
                                                            }
                                                            if (typeOption == 2) {
                                                                showMusicVolumeDialog();
                                                                return;
                                                            }
                                                            if (typeOption == 3) {
                                                                showRatingDialog();
                                                                return;
                                                            }
                                                            if (typeOption == 4) {
                                                                showInfoAppDialog();
                                                                return;
                                                            }
                                                            if (typeOption == 5) {
                                                                showExitDialog();
                                                                return;
                                                            }
                                                        } catch (Exception e) {
                                                            ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase1->Listener_MotorJuego 2", Log.getStackTraceString(e));
                                                        }
                                                    }
                                                };
                                    }
                                    // Iniciar MotorJuego
                                    if (gameEngine != null) {
                                        // Called on every pass while the engine exists but is not
                                        // yet loaded.
                                        gameEngine.initGame();
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logSendError("Error_InterfazJuego:IniJuegoFase1", Log.getStackTraceString(e));
                                }
                            }
                            // Dormir Hilo
                            SystemClock.sleep(500);
                        }
                    }
                }.start();
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:HIniCargJuego 2", Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:VerifIniciarJuego", Log.getStackTraceString(e));
        }
    }

    // Diálogo Descripción Elementos
    final void showElemDescDialog() {
        // The flag is set before the dialog is built, so a second call during setup returns
        // without action. The dialog uses the shared slot. The close button or any key dismisses
        // it and clears the flag, and phase three and event -36 can also close it.
        try {
            if (!elemDescDialogShowing) {
                elemDescDialogShowing = true;
                // Definir Diálogo y Asignar Ventana
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View understandDialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_infoespdescelem, (ViewGroup) findViewById(R.id.DialogInfoEspDescElem));
                // Componentes
                ImageView closeButton = (ImageView) understandDialog.findViewById(R.id.BtIV_DialogCerrar);
                // Construir Mensaje
                builder.setView(understandDialog);
                // Eliminar diálogo existente si tiene un valor distinto a nulo
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                // Opciones
                currentDialog = builder.create();
                currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                currentDialog.show(); // Mostrar Diálogo
                // Referencia de Clic
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Cerrar Diálogo
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                            currentDialog = null;
                        }
                        elemDescDialogShowing = false;
                    }
                });
                // Pulsar Tecla
                currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int
                            keyCode, KeyEvent event) {
                        // Cerrar Diálogo
                        try {
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                                currentDialog = null;
                            }
                            elemDescDialogShowing = false;
                        } catch (Exception e) {
                            ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoEspDescElem->dialogFl.setOnKeyListener", Log.getStackTraceString(e));
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:DialogInfoEspDescElem", Log.getStackTraceString(e));
        }
    }

    // ++++++ CICLO DE VIDA ++++++

    // Crear
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup runs in a fixed order: app manager, stored settings, font, theme, language,
        // system UI, content view, click trackers, permission dialog. Each step has its own try,
        // so one failure does not stop the rest.
        super.onCreate(savedInstanceState);
        // Referencia Interfaz
        activity = this;
        // Creacion o Inicializacion
        try {
            // appManager is static, so a recreated activity keeps the existing manager while it is
            // initialized. The anonymous subclass runs the normal refresh, then opens the update
            // dialog when the update state is 1.
            if (appManager == null || !appManager.initialized) {
                // GestorAplicacion - Gestor Aplicacion
                appManager = new AppManager(activity, new MemoryGameSettings()) {
                    // Actualizar Aplicación
                    @Override
                    public final void refresh() {
                        super.refresh();
                        // Verificar Actualizar App - Inicial
                        if (appManager.updateState == 1)
                            showUltActDialog();
                    }
                };
            }
            // Verificación
            if (appManager != null) {
                // Status is checked on every create, whether the manager is new or reused.
                appManager.checkStatus();
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:VerifGAIni", Log.getStackTraceString(e));
        }
        // Obtener Datos Configuración
        try {
            if ((appManager != null) && (appManager.configStore != null)) {
                // Tema App
                try {
                    // Each setting follows the same rule. A stored value is used when present and
                    // NumberClassifier does not return -1; otherwise a default is used and written
                    // back as text. Example: a missing "TemaApp" becomes 0, and "0" is stored. A
                    // throw inside one setting's block is logged, and the next setting is still
                    // read.
                    if ((appManager.configStore.getValue("TemaApp") != null) &&
                            (NumberClassifier.classifyNumber(appManager.configStore
                                    .getValue("TemaApp")) != -1)) {
                        themeIndex = Integer.valueOf(appManager.configStore.getValue("TemaApp"));
                    } else {
                        // Nulo
                        themeIndex = 0;
                        appManager.configStore.putValue("TemaApp", themeIndex + "");
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:ObtDatConfig 1", Log.getStackTraceString(e));
                    languageIndex = 0;
                }
                // Idioma App
                try {
                    if ((appManager.configStore.getValue("Idioma") != null) && (NumberClassifier.classifyNumber(appManager.configStore.getValue("Idioma")) != -1)) {
                        languageIndex = Integer.valueOf(appManager.configStore.getValue("Idioma"));
                    } else {
                        // Nulo
                        languageIndex = 0;
                        appManager.configStore.putValue("Idioma", languageIndex + "");
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:ObtDatConfig 2", Log.getStackTraceString(e));
                    languageIndex = 0;
                }
                // Volumen Sonido
                try {
                    if ((appManager.configStore.getValue("VolSonido") != null) && (NumberClassifier.classifyNumber(appManager.configStore.getValue("VolSonido")) != -1)) {
                        // The defaults are 75 for sound and 10 for music. They match the field
                        // initializers and the values restored when the volume dialogs switch
                        // sound back on.
                        soundVolume = Integer.valueOf(appManager.configStore.getValue("VolSonido"));
                    } else {
                        // Nulo
                        soundVolume = 75;
                        appManager.configStore.putValue("VolSonido", soundVolume + "");
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:ObtDatConfig 3", Log.getStackTraceString(e));
                    soundVolume = 75;
                }
                // Volumen Musica
                try {
                    if ((appManager.configStore.getValue("VolMusica") != null) && (NumberClassifier.classifyNumber(appManager.configStore.getValue("VolMusica")) != -1)) {
                        musicVolume = Integer.valueOf(appManager.configStore.getValue("VolMusica"));
                    } else {
                        // Nulo
                        musicVolume = 10;
                        appManager.configStore.putValue("VolMusica", musicVolume + "");
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:ObtDatConfig 4", Log.getStackTraceString(e));
                    musicVolume = 10;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:ObtDatConfig", Log.getStackTraceString(e));
        }
        // Definir Fuente: sustituye la fuente MONOSPACE por la fuente de la app
        try {
            // The asset font is loaded first. The reflective write to the static MONOSPACE field
            // passes a null receiver, so later reads of Typeface.MONOSPACE in this process return
            // this font. Reflection failures are only logged, and the default font remains.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Pacifico-Regular.ttf");
            try {
                Field declaredField = Typeface.class.getDeclaredField("MONOSPACE");
                declaredField.setAccessible(true);
                declaredField.set(null, typeface);
            } catch (NoSuchFieldException e) {
                ErrorLogger.logSendError("Error_FontsOverride:FontsOverride 1", Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                ErrorLogger.logSendError("Error_FontsOverride:FontsOverride 2", Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_FontsOverride:setDefaultFont", Log.getStackTraceString(e));
        }
        // Definir Tema
        try {
            // Set before setContentView below so the inflated layout uses this theme.
            setTheme(R.style.Theme_TemaEstiloParadise);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:SelecTemaApp", Log.getStackTraceString(e));
        }
        // Cargar Idioma
        try {
            // Idioma - Copia
            languageIndexCopy = languageIndex;
            // CargarIdioSelec
            languageRegistry = new LanguageRef(activity);
            // Only the language ids in selectedLanguageIds are registered before the stored index
            // is applied.
            languageRegistry.applyLanguageGroups(selectedLanguageIds);
            // Aplicar Idioma
            LanguageManager.applyLanguage(activity, languageIndexCopy,
                    languageRegistry);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onCreate 1", Log.getStackTraceString(e));
        }
        try {
            // Ocultar Barras de Navegación
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The flag value depends on the API level. The listener below reapplies the same
                // value on every visibility change, so the window returns to this state after the
                // system changes it.
                decorView.setSystemUiVisibility(7686);
            } else {
                decorView.setSystemUiVisibility(3590);
            }
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public final void onSystemUiVisibilityChange(int visibility) {
                    View decorView;
                    int options;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        decorView = getWindow().getDecorView();
                        options = 7686;
                    } else {
                        decorView = getWindow().getDecorView();
                        options = 3590;
                    }
                    decorView.setSystemUiVisibility(options);
                }
            });
            getSupportActionBar().hide();// Ocultar
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onCreate 2", Log.getStackTraceString(e));
        }

        try {
            setContentView(R.layout.act_juego);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onCreate 3", Log.getStackTraceString(e));
        }
        try {
            // SalirApp
            exitListener = new ClickDebouncer() {
                @Override
                public final void onClickTracked(String source, int clickCount) {
                    // The back key feeds this tracker. A count of 2 or more closes any shared
                    // dialog and exits at once; a lower count shows the exit confirmation.
                    // Example: a count of 1 gives the dialog, and a count of 2 exits.
                    try {
                        if (clickCount >= 2) {
                            // Cerrar Dialogo
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                                currentDialog = null;
                            }
                            // Salir App
                            exitApp();
                            return;
                        }
                        showExitDialog();
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_InterfazJuego:onCreate->clickSalirApp", Log.getStackTraceString(e));
                    }
                }
            };
            // FlyJam
            flyJamListener = new ClickDebouncer() {
                @Override
                public final void onClickTracked(String source, int clickCount) {
                    // Acts only at three or more clicks. "DialogFJ" opens the lab dialog. "DatFJ"
                    // with the expected key clears the field and shows device info, the sync
                    // connection, app config and ad data. If the manager exists but its store,
                    // device info or analytics is missing, the text is empty. Without a manager,
                    // an error marker plus ad data is shown.
                    if (clickCount >= 3) {
                        try {
                            if (source.equals("DialogFJ")) {
                                showFlyJamDialog();
                            }
                            // Verificar Texto Clave
                            if (source.equals("DatFJ") && flyJamKeyInput.getText().toString().equals("FLYJAM_KEY_PLACEHOLDER")) {
                                // Limpiar Texto Clave
                                flyJamKeyInput.setText("");
                                String textContent = "";
                                if (appManager != null) {
                                    if ((appManager.configStore != null) && (appManager.deviceInfo != null) && (appManager.analytics != null)) {
                                        // Construir Información
                                        textContent = "DatDisp:" + "\n" + appManager.deviceInfo.toConfigString() +
                                                "\n\nConecSincro: " + "\n" + appManager.configStore.syncConnection + "\n\nConfApp:\n" + appManager.configStore.toConfigString() +
                                                "\n\nPubli:\n" + AdManager.toConfigString() +
                                                "\n\nSegui:\n";
                                    }
                                } else {
                                    textContent = "Error_GA\n\nPubli:\n" + AdManager.toConfigString();
                                }
                                // Mostrar Información
                                flyJamDataText.setText(textContent);
                                return;
                            }
                        } catch (Exception e) {
                            ErrorLogger.logSendError("Error_InterfazJuego:onCreate->clickFlyJam", Log.getStackTraceString(e));
                        }
                    }
                }
            };
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onCreate 4", Log.getStackTraceString(e));
        }
        // GestorPermisos - Gestor Permisos
        try {
            // checkStartGame needs this object on API 23 and up, so if construction fails the game
            // does not start there.
            permissionManager = new PermissionDialog(this, findViewById(R.id.InterfazJuego));
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onCreate 5", Log.getStackTraceString(e));
        }
    }

    // Destruir
    @Override
    public void onDestroy() {
        // Tears down in order: hides and drops the ad manager, stops adCheckTask, stops music and
        // resets the engine, drops the handler, sets destroyed so the loader thread exits, and
        // drops the click trackers. It neither saves settings nor clears the static appManager;
        // exitApp does that.
        super.onDestroy();
        try {
            try {
                try {
                    // GestorPubli - Gestor Publi
                    if (adManager != null) {
                        adManager.hideBanner();
                        adManager = null;
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:DestruirInterfaz 1", Log.getStackTraceString(e));
                }
                // Detener Hilo Publi
                try {
                    if (uiHandler != null) {
                        // Without this, adCheckTask would keep reposting itself on the main
                        // handler every 15 s after the activity is gone.
                        uiHandler.removeCallbacks(adCheckTask);
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:DestruirInterfaz 2", Log.getStackTraceString(e));
                }
                // MotorJuego
                try {
                    if (gameEngine != null) {
                        // Detener Música
                        gameEngine.stopMusic();
                        // Liberar Recursos - MotorJuego
                        gameEngine.reset();
                        gameEngine = null;
                    }
                    if (backgroundHandler != null) {
                        backgroundHandler = null;
                    }
                    // Detener Hilo de carga
                    destroyed = true;
                    exitListener = null;
                    flyJamListener = null;
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_InterfazJuego:DestruirInterfaz 3", Log.getStackTraceString(e));
                }
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:onDestroy", Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onDestroy", Log.getStackTraceString(e));
        }
    }

    // Pulsar Tecla
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        // Back is routed to exitListener and consumed. If the tracker is null, as after onDestroy,
        // the exception is logged and the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// Atrás App
            try {
                exitListener.startClickTracking("SalirApp");
                return true;
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_InterfazJuego:onKeyDown", Log.getStackTraceString(e));
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    // Pausar
    @Override
    public void onPause() {
        // The banner is paused here and resumed in onResume.
        super.onPause();
        // AdView
        try {
            if ((adManager != null) && (adManager.adView != null)) {
                adManager.pauseBanner();
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onPause", Log.getStackTraceString(e));
        }
    }

    // Resultado Solicitud Permisos
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the request code and grant results; the permission names are not used.
        try {
            if (permissionManager != null) {
                permissionManager.processPermissionResult(requestCode, grantResults);
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onRequestPermissionsResult", Log.getStackTraceString(e));
        }
    }

    // Reiniciar
    @Override
    public void onRestart() {
        // Shows the banner again on return from stopped; adsDisabled is left unchanged.
        super.onRestart();
        try {
            // Mostrar Publi
            if (adManager != null) {
                adManager.setBannerVisible(true);
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onRestart", Log.getStackTraceString(e));
        }
    }

    // Reanudar
    @Override
    public void onResume() {
        // Resumes the banner and reruns the start check. It then does once-per-manager work
        // guarded by checkedFlag, and finally reopens the update dialog for states 2 and 3.
        super.onResume();
        try {
            // AdView
            if ((adManager != null) && (adManager.adView != null)) {
                adManager.resumeBanner();
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onResume", Log.getStackTraceString(e));
        }
        // Verificar Jugar
        checkStartGame();
        try {
            // checkedFlag lives on the static manager, so this block runs once per manager, not
            // once per resume.
            if ((appManager != null) && !appManager.checkedFlag) {
                // Guardar Tutorial
                if ((appManager.configStore != null) && (appManager.configStore.getValue("OpTuto") != null)) {
                    // A positive "OpTuto" is reset to "0". A non-numeric value throws into the
                    // catch below.
                    if (Integer.valueOf(appManager.configStore.getValue("OpTuto")) > 0) {
                        appManager.configStore.putValue("OpTuto", "0");
                    }
                }
                // The rating dialog and the error-reporter setup exclude each other. The reporter
                // is configured only when no rating dialog is due, no SD card is reported and
                // device info exists.
                if (appManager.shouldShowRatingDialog()) {
                    // Mostrar Diálogo Valoración
                    showRatingDialog();
                } else if (!NetworkUtils.isSdCardPresent() && (appManager.deviceInfo != null)) {
                    // Datos para el reporte de errores
                    String appName = appManager.appName;
                    // The extra info is nine values joined by " , ": the app name and app version,
                    // then the device keys Id, VApi, VSoft, Fabricante, ModeloDisp, TamAnchoPant
                    // and TamAltoPant.
                    String finalDataType = appName + " , "
                            + appManager.appVersion + " , "
                            + appManager.deviceInfo.getValue("Id") + " , "
                            + appManager.deviceInfo.getValue("VApi") + " , "
                            + appManager.deviceInfo.getValue("VSoft") + " , "
                            + appManager.deviceInfo.getValue("Fabricante") + " , "
                            + appManager.deviceInfo.getValue("ModeloDisp") + " , "
                            + appManager.deviceInfo.getValue("TamAnchoPant") + " , "
                            + appManager.deviceInfo.getValue("TamAltoPant");
                    String servicesPath1 = appManager.errorServerUrl;
                    String servicesPath2 = appManager.errorServerUrlAlt;
                    // Obtener Instancia ReportarError
                    ErrorLogger.ensureSender();
                    InfoSender fCustomError = ErrorLogger.sender;
                    fCustomError.appName = appName;
                    fCustomError.infoExtra = finalDataType;
                    // Verificar ServicePath1: separar dominio y ruta
                    if ((servicesPath1 != null) && (!servicesPath1.equals("")) && (servicesPath1.substring(0, 7).equals("http://"))) {
                        int indexSlash1 = servicesPath1.indexOf('/', 7);
                        if (indexSlash1 >= 7) {
                            String dominio = servicesPath1.substring(0, indexSlash1);
                            String path = servicesPath1.substring(indexSlash1);
                            fCustomError.host = dominio;
                            fCustomError.path = path;
                        }
                    }
                    // Verificar ServicePath2: separar dominio y ruta
                    if ((servicesPath2 != null) && (!servicesPath2.equals(""))
                            && (servicesPath2.substring(0, 7).equals("http://"))) {
                        // Same split for the alternate URL, but the parts go into url and
                        // extraData instead of host and path.
                        int indexSlash2 = servicesPath2.indexOf('/', 7);
                        if (indexSlash2 >= 7) {
                            String dominio = servicesPath2.substring(0, indexSlash2);
                            String path = servicesPath2.substring(indexSlash2);
                            fCustomError.url = dominio;
                            fCustomError.extraData = path;
                        }
                    }
                }
                // Marcar Sesión
                appManager.checkedFlag = true;
            }
            // Update states 2 and 3 reopen the update dialog on every resume; its showing flag
            // stops duplicates.
            if (appManager != null && appManager.updateState == 2 || appManager.updateState == 3) {
                // Verificación Manual - Actualización de Versión
                showUltActDialog();
            }
        } catch (Exception e) {
            try {
                ErrorLogger.logSendError("Error_InterfazJuego:MostrarDialogGA", Log.getStackTraceString(e));
            } catch (Exception ex) {
                ErrorLogger.logSendError("Error_InterfazJuego:onResume 1", Log.getStackTraceString(ex));
            }
        }
    }

    // Iniciar
    @Override
    public void onStart() {
        // A new AdInitTask runs on each start. initAds builds the ad manager only the first time
        // and otherwise just reloads the banner.
        super.onStart();
        try {
            new AdInitTask().execute();
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_InterfazJuego:onStart", Log.getStackTraceString(e));
        }
    }

    // Detener
    @Override
    public void onStop() {
        // Ends the analytics session on each stop but keeps the tracker object, which exitApp
        // later drops.
        super.onStop();
        try {
            // Seguimiento
            if ((appManager != null) && (appManager.analytics != null)) {
                appManager.analytics.endSession();
            }
        } catch (Exception e) {
            try {
                ErrorLogger.logSendError("Error_InterfazJuego:onStop 1", Log.getStackTraceString(e));
            } catch (Exception ex) {
                ErrorLogger.logSendError("Error_InterfazJuego:onStop", Log.getStackTraceString(ex));
            }
        }
    }
    // ------ CICLO DE VIDA ------


    // ++++++ TAREAS ASINCRONAS ++++++

    private final class AdInitTask extends AsyncTask<Void, Integer, Void> {
        // Inicio
        @Override
        protected final Void doInBackground(Void... params) {
            // doInBackground only publishes progress, so initAds runs in onProgressUpdate on the
            // main thread, where it can touch views.
            publishProgress(1);
            return null;
        }

        // Actualizar Progreso
        @Override
        protected final void onProgressUpdate(Integer... values) {
            // Iniciar Publi
            initAds();
        }
    }
}
