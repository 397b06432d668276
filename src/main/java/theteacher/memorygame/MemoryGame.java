/*
 * Runs a tile-based memory card game on Android, from loading its data and sounds to drawing the
 * board and handling taps. The expected order is initGame (the loader reads its game data) and
 * then initGameEngine (sound effects and music, then initMenu, which builds the tiles). initMenu
 * wires two anonymous subclasses: BoardEngine.onImageClicked routes every tap to a menu action or
 * to the card logic, and MemoryBoard.onSelect reacts to misses, matches and the end of a game. The
 * parts share state through fields: viewIds/idNames map tile names to numeric ids, cardBoard holds
 * card values, states and scores, and blocked plus the two pending flags link the card logic to
 * delayed tasks posted on handler. reset releases players, the dialog and the engine objects.
 */
package theteacher.memorygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ui.ListAdapter;
import app.data.StringList;
import audio.AudioPlayer;
import audio.SoundEffectPlayer;
import lib.codec.StringDecoder;
import memory.board.BoardEngine;

import java.io.File;
import java.util.HashMap;

/**
 * Most state is package-visible so the anonymous MemoryBoard and BoardEngine subclasses and the
 * dialog listeners can read and write it through MemoryGame.this, held in a local named game.
 */
public class MemoryGame {

    //PROPIEDADES GENERALES
    Activity activity = null;
    /**
     * Set from DisplayMetrics.densityDpi on the first successful pass through initGame; nothing
     * else in this class reads it.
     */
    private int screenDensity;
    /**
     * Every text tile is given half of this value, so with 50 the language label and score tiles
     * use size 25.
     */
    private int textSize = 50;

    //AUDIO MUSICA
    AudioPlayer music;	//Objeto para reproducción de música
    /**
     * Used as the starting volume when initSound loads both effects, and then replaced by
     * defaultVolume through setSoundVolume at the end of initSound.
     */
    private float soundVolume = 75.0f;
    /**
     * Only takes effect when setMusicVolume is called; playback does not start by itself after
     * initSound.
     */
    private float musicVolume = 25.0f;

    //DATOS IDIOMAS
    private int gameLayoutId = -1;
    private String language = "en"; //idioma en que se cargan los elementos del juego y el motor de juego
    /**
     * Updated on the language-selection thread from resources.getSelectedNomenclature and then
     * passed to onMessage.
     */
    String currentLanguage = "en";

    //ElEMENTOS DE JUEGO
    private String serverUrl = new StringDecoder().decode("SampleStudio","W5L25O5souolLlIBmI5uNBFqELxW60KZW5Mi5loIo86MLOK0mIntNyyJELxc60KZWNmh5lo7ounOLOKBmIntNBuqEoZe60pWW5n35ONpouMPLOKEm7LwNyxpEoZe60pW");
    /**
     * Remote directory given to the loader and prefixed to the music file's remote path;
     * sdcardPath below is the matching local directory.
     */
    private String appPath = "/MyApps/SampleStudio/MemoryGame";
    private String sdcardPath = "/sdcard/.jam/.SampleStudio/MemoryGame";
    public String configFileName = "ConfigMemoryGame";
    /**
     * Music is read from and downloaded to sdcardPath/musicFolder/musicFileName.
     */
    public String musicFolder = "Music";
    public String musicFileName = "musicgame.mp3";
    GameElementLoader resources = null; //objeto donde se cargan los elementos de juego
    /**
     * loaded becomes true only when initGameData succeeds; loading stays true after a success and
     * is cleared after a failure so initGame can retry.
     */
    boolean loaded = false;
    private boolean loading = false;
    /**
     * When true, the next tap first rebuilds the whole board through initMenu and then clears the
     * flag before handling the tap.
     */
    boolean needsReinit = false;
    private int pendingCount = 0;
    private int unusedLimit = 0;
    /**
     * Tracks whether setMusicVolume or stopMusic last started or stopped the background music, so
     * a volume change does not restart playback that is already running.
     */
    private boolean musicPlaying = false;

    //AUDIO
    SoundEffectPlayer soundPlayer = null; //audio de obetos del juego
    /**
     * Guards initSound so initGameEngine loads the effects and music at most once until reset
     * clears it.
     */
    boolean soundsLoaded = false;

    //BUCLE DE MENU
    boolean enabled = true;
    /**
     * Applied to both sound effects at the end of initSound, so effects play at 100 rather than
     * the initial soundVolume of 75.
     */
    private float defaultVolume = 100.0f;

    //MOTOR DE JUEGO
    BoardEngine boardView = null; //opbjeto para el manejo de grafico
    /**
     * Guards initMenu inside initGameEngine; reset clears it so a later initGameEngine call
     * rebuilds the board.
     */
    boolean menuBuilt = false;
    /**
     * Passed as the layer argument to every tile position call, so all menu, card and text tiles
     * share layer 1.
     */
    private int layer = 1;
    /**
     * viewIds maps image tile names to ids (menu icons 0 to 8, cards from firstCardId on),
     * textViewIds does the same for text tiles, and idNames is the reverse map that getCardRow and
     * getCardColumn parse.
     */
    HashMap<String, Integer> viewIds = null;
    HashMap<String, Integer> textViewIds = null;
    HashMap<Integer, String> idNames = null; //indica el indice de la imagen segun el identificador de la refencia al pbjeto grafico
    //ESTADO DE LA VISTA GRAFICA
    private HashMap<Integer, String> textViewNames = null;
    private boolean unusedFlag = false;
    /**
     * Rebuilt on every initMenu call; the previous board's arrays are set to null first.
     */
    MemoryBoard cardBoard = null;
    /**
     * Always 9 after buildCardIds; any tile id below it belongs to a menu icon, which is how
     * getCardRow and getCardColumn reject menu taps.
     */
    private int firstCardId; //primer id de referencia a las imagenes que tiene las cartas en el tablero de imagenes
    private int defaultPlayers = 4;
    /**
     * Passed to the MemoryBoard constructor on each initMenu call.
     */
    private int cardCount = 10;
    /**
     * columns drives the horizontal centering in layoutMenu; selectedColumns holds the choice from
     * the card-count dialog and is copied into columns only when the play tile is tapped.
     */
    int columns = 4; //columnas de cartas en la vista
    int selectedColumns = 4;
    /**
     * Kept between 1 and 4 by the minus and plus buttons of the player-count dialog, and passed to
     * cardBoard.startGame when a game starts.
     */
    int playerCount = 1; //jugadores
    /**
     * While true, taps on cards are ignored entirely; it is set when a pair misses and cleared
     * only at the end of hideCardsTask.
     */
    boolean blocked = false; //limitando dos pulsaciones a un nivel de acceso de pulsaciones
    /**
     * 0 means no player highlighted yet, which makes refreshPlayerScores rewrite all four score
     * tiles; otherwise it is the player number whose tile has the strong background.
     */
    private int currentPlayer = 0; //control de cambios de color de caja de textos de puntuacion de jugadores
    /**
     * At most one dialog is held here; each dialog opener dismisses the previous one first, and
     * every close path sets this back to null.
     */
    Dialog dialog = null;
    int selectedLanguageIndex = 0; //indice del idioma seleccionado

    //LOGICA DE JUEGO
    Handler handler = null; //Manejador de handler para ejecuicon en distintos hilos
    /**
     * Read by the timer thread started in onSelect; when set it waits 650 ms before posting
     * hideCardsTask, and hideCardsTask clears it.
     */
    boolean hideCardsPending = false; //bandera para disparo de accion de ocultación de cartas
    /**
     * Read by the same kind of timer thread; when set it waits 3 s before posting restartTask, and
     * restartTask clears it.
     */
    boolean restartPending = false;  //bandera para disparo de accion de rebicio de tablero de memoria
    /**
     * Turns the two face-up cards of a missed pair back over, redraws the changed tiles and then
     * re-enables card taps.
     */
    Runnable hideCardsTask = new Runnable() {
        @Override
        public final void run() {
            try {
                hideCardsPending = false; //reinicio la bandera de ocultar cartas de ser necesario
                cardBoard.restoreHiddenPanel(); //oculto las cartas de jugador
                refreshCards(); //repito el barrido e refreco de cartas ocultas
                // Cleared last so taps stay ignored until the cards have been drawn face down
                // again.
                blocked = false; //desbloqueo el panel para futuros movimientos
            }
            catch (Exception ex){
                app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":EspOcultarCarta", Log.getStackTraceString(ex));
            }
        }
    };
    /**
     * Runs 3 s after the end of a game and sends the screen back to the menu through
     * hideGameElements.
     */
    Runnable restartTask = new Runnable() {
        @Override
        public final void run() {
            try {
                restartPending = false; //reinicio la bandera de reinicio de partida
                hideGameElements();
            }
            catch (Exception ex){
                app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":ReIniciarPartida", Log.getStackTraceString(ex));
            }
        }
    };

    /**
     * Only stores the activity, layout id and language; no data, sound or tiles are loaded until
     * initGame and initGameEngine are called.
     */
    public MemoryGame(Activity act, String lang)
    {
        try {
            activity = act;
            gameLayoutId = R.id.RLVentJuego;
            language = lang;
        }
        catch (Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":Constructor", Log.getStackTraceString(ex));
        }
    }

    //Devuelve el nombre de la imagen de referencia para una carta insertada para mostrar en el juego
    private String cardImageName(int prCode){
        // Maps a card value to an image name from the loader: codes 1 to 20 use "img" plus the
        // code minus one as two digits, so 1 gives "img00" and 11 gives "img10".
        try {
            // Stays empty for any code outside 1 to 20, so such a card gets an empty image name.
            String result = "";
            if(prCode==1){
                result = resources.getImage("img00");
            }
            else if(prCode==2){
                result = resources.getImage("img01");
            }
            else if(prCode==3){
                result = resources.getImage("img02");
            }
            else if(prCode==4){
                result = resources.getImage("img03");
            }
            else if(prCode==5){
                result = resources.getImage("img04");
            }
            else if(prCode==6){
                result = resources.getImage("img05");
            }
            else if(prCode==7){
                result = resources.getImage("img06");
            }
            else if(prCode==8){
                result = resources.getImage("img07");
            }
            else if(prCode==9){
                result = resources.getImage("img08");
            }
            else if(prCode==10){
                result = resources.getImage("img09");
            }
            else if(prCode==11){
                result = resources.getImage("img10");
            }
            else if(prCode==12){
                result = resources.getImage("img11");
            }
            else if(prCode==13){
                result = resources.getImage("img12");
            }
            else if(prCode==14){
                result = resources.getImage("img13");
            }
            else if(prCode==15){
                result = resources.getImage("img14");
            }
            else if(prCode==16){
                result = resources.getImage("img15");
            }
            else if(prCode==17){
                result = resources.getImage("img16");
            }
            else if(prCode==18){
                result = resources.getImage("img17");
            }
            else if(prCode==19){
                result = resources.getImage("img18");
            }
            else if(prCode==20){
                result = resources.getImage("img19");
            }
            return result;
        }
        catch (Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":AsociarImgRef", Log.getStackTraceString(ex));
            // Returns null, not the empty string, when the loader lookup throws.
            return null;
        }
    }

    //Iniciar/Cargar datos del juego
    private boolean initGameData(){
        // Creates the GameElementLoader once with the language from the constructor, then on every
        // call copies the server URL, remote and local directories and config file name into it
        // before loading; returns true only if the loader exists and loading did not throw.
        try{
            try{
                if(resources==null){
                    resources = new GameElementLoader(language);
                }
            }
            catch(Exception ex){
                // A failure to build the loader is only logged here; the null check below then
                // makes the method return false.
                app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniCargElemJuego->ElemJuego", Log.getStackTraceString(ex));
            }
            if(resources!=null){
                // These four settings are assigned before loadGameElements is called on every
                // pass.
                resources.serverUrl = serverUrl;
                resources.remoteDir = appPath;
                resources.configFileName = configFileName;
                resources.localDir = sdcardPath;
                resources.loadGameElements();
                return true;
            }
            return false;
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniCargElemJuego", Log.getStackTraceString(ex));
            return false;
        }
    }

    //Iniciar/Cargar elementos sonoros del juegos
    private boolean initSound(){
        // Creates the effect player once, loads the hit and miss effects from the app's assets and
        // then sets up the background music from local storage, starting a download when the file
        // is absent.
        try{
            try{
                if(soundPlayer==null){
                    soundPlayer = new SoundEffectPlayer(); //establezco el objeto de reproduccion de sonido
                }
            }
            catch(Exception ex){
                app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniCargaSonido->audio", Log.getStackTraceString(ex));
            }

            // Without an effect player the method returns false, so soundsLoaded stays false and
            // initGameEngine tries again on its next call.
            if(soundPlayer==null){
                return false;
            }
            // Each effect is registered under a name ("SonidoAcierto" for a match, "SonidoFallo"
            // for a miss) that setSoundVolume and onSelect later use to address it.
            soundPlayer.loadSound(activity.getAssets().openFd("audio/sound_win.mp3"),"SonidoAcierto", soundVolume);
            soundPlayer.loadSound(activity.getAssets().openFd("audio/sound_fallo.mp3"),"SonidoFallo", soundVolume);
            setSoundVolume(defaultVolume);
            try{
                // The music file is looked for at sdcardPath/musicFolder/musicFileName, the same
                // path the download below writes to.
                File obj = new File(sdcardPath+"/"+musicFolder+"/"+musicFileName);
                if(obj.exists()){
                    // The player subclass watches its own state changes: on state 5 it plays
                    // "MusicFondoGame" again, so the background track repeats.
                    music = new AudioPlayer(){
                        @Override
                        public void onStateChanged(int state){
                            //estado 5: vuelve a reproducir la musica de fondo
                            if(state==5){
                                try {
                                    super.playAudio("MusicFondoGame");
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":CargarMusic->ListenerMP", Log.getStackTraceString(ex));
                                }
                            }
                        }
                    };
                    music.addAudio("MusicFondoGame", sdcardPath + "/" + musicFolder + "/" + musicFileName);
                    // Returning true marks sounds as loaded even though music only starts once
                    // setMusicVolume is called with a volume above zero.
                    return true;
                }
                else{
                    try{
                        // When the file is missing the download is started with an empty status
                        // callback and the method still returns true, so music stays null in this
                        // branch.
                        new app.net.FileDownloader(){
                            @Override
                            public void notifyStatus(int notificationCode){
                            }
                        }.downloadFile(serverUrl, appPath + "/" + musicFolder + "/" + musicFileName, sdcardPath + "/" + musicFolder + "/", musicFileName);
                    }
                    catch(Exception ex){
                        app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":DescFConfigJuego", Log.getStackTraceString(ex));
                    }
                    return true;
                }
            }
            catch(Exception ex){
                app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":CargarMusic", Log.getStackTraceString(ex));
                // A music failure still returns true, so the effects loaded above remain usable
                // and soundsLoaded becomes true.
                return true;
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniCargaSonido", Log.getStackTraceString(ex));
            return false;
        }
    }

    //Inicio la coleccion d erefencias a las vistas del juego
    private void buildCardIds(){
        // Gives each card tile a sequential id after the nine menu icons, row by row; with a
        // cardCount of 10, row 1 gets ids 9 to 18, row 2 19 to 28, row 3 29 to 38 and row 4 39 to
        // 48.
        try{
            //las cartas empiezan tras los 9 elementos del menu
            int c = 9;
            this.firstCardId = c;
            // Names follow "ivImgF" + row + "Colum" + column, the format getCardRow and
            // getCardColumn parse back by position.
            for(int i = 0; i<this.cardBoard.cardCount; i++, c++){
                this.viewIds.put("ivImgF1Colum"+i,c);
                this.idNames.put(c,"ivImgF1Colum"+i);
            }
            for(int i = 0; i<this.cardBoard.cardCount; i++, c++){
                this.viewIds.put("ivImgF2Colum"+i,c);
                this.idNames.put(c,"ivImgF2Colum"+i);
            }
            for(int i = 0; i<this.cardBoard.cardCount; i++, c++){
                this.viewIds.put("ivImgF3Colum"+i,c);
                this.idNames.put(c,"ivImgF3Colum"+i);
            }
            for(int i = 0; i<this.cardBoard.cardCount; i++, c++){
                this.viewIds.put("ivImgF4Colum"+i,c);
                this.idNames.put(c,"ivImgF4Colum"+i);
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":GenerarRefCartasMemoryGame", Log.getStackTraceString(ex));
        }
    }

    //## METODOS DE ACCESO
    //Iniciar juego
    public final int initGame(){
        // Runs the data load once: while loaded or loading is set the body is skipped, so repeated
        // calls do nothing after a success.
        try{
            //inicializo las propiedades por defecto
            if(!this.loaded&&!this.loading){
                this.loading = true;
                this.loaded = initGameData();
                // After a failed load loading is cleared, so the next initGame call repeats
                // initGameData.
                if(!this.loaded){
                    this.loading = false;
                }
                // Read only inside the first-load branch, so screenDensity is set at most once per
                // successful load.
                DisplayMetrics metricas = activity.getResources().getDisplayMetrics(); //obtengo la resolucion de la pantalla
                this.screenDensity = metricas.densityDpi;
            }
        }
        catch (Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniCargaElemJuego", Log.getStackTraceString(ex));
        }
        // Always returns 0, whether or not loading succeeded; callers must check loaded to know
        // the outcome.
        return 0;
    }

    //Cambiar volumen de salida de sonido
    public final void setSoundVolume(float volume){
        // Stores the new volume first and then applies it to both effects; if the effect player is
        // not yet created the call throws inside the try and only the stored value changes.
        try{
            this.soundVolume = volume;
            this.soundPlayer.setVolume("SonidoAcierto",this.soundVolume);
            this.soundPlayer.setVolume("SonidoFallo",this.soundVolume);
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame"+":CambVolSonido",Log.getStackTraceString(ex));
        }
    }

    //Liberar los recursos del motor de juego
    public final void reset(){
        try{
            // Pending hide and restart tasks are dropped, the music player and the sound pool are
            // released and the engine goes back to unloaded, so nothing keeps the activity or its
            // views alive.
            if(this.handler!=null){
                this.handler.removeCallbacks(this.hideCardsTask);
                this.handler.removeCallbacks(this.restartTask);
            }
            if(this.music!=null&&this.music.player!=null){
                this.music.player.release();
                this.music.player = null;
            }
            if(this.dialog!=null){
                this.dialog.dismiss();
                this.dialog = null;
            }
            this.music = null;
            if(this.soundPlayer!=null){
                this.soundPlayer.release();
            }
            this.soundPlayer = null;
            this.boardView = null;
            this.cardBoard = null;
            this.resources = null;
            this.loaded = false;
            this.soundsLoaded = false;
            this.menuBuilt = false;
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_MemoryGame:LiberarRecursos", Log.getStackTraceString(ex));
        }
    }

    //Acciones del loader del juego
    public void onStep(int accion){

    }

    //Mensaje al termino de la recarga de los elementos del idioma seleccionado
    public void onMessage(String msg){

    }

    //Cargar el motor del juego
    public final int initGameEngine(){
        // Needs loaded to be true; it loads sound first and then builds the board, and each step
        // runs until its flag turns true, so a failed step is retried on the next call.
        try{
            if(this.loaded&&!this.soundsLoaded) {
                this.soundsLoaded = this.initSound();
            }
            // initMenu runs after initSound so the effect player already exists when onSelect
            // plays the miss and hit sounds.
            if(this.loaded&&!this.menuBuilt){
                this.menuBuilt = this.initMenu();
            }
        }
        catch (Exception ex){
            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniCargaMotorJuego", Log.getStackTraceString(ex));
        }
        return 0;
    }

    //Cambiar el volumen de la music de fondo
    public final void setMusicVolume(float volume){
        // Applies the volume to both channels of the music player and then starts or stops
        // playback to match; errors in either step are logged separately so one failing does not
        // skip the other.
        try{
            this.musicVolume = volume;
            try{
                this.music.player.setVolume(this.musicVolume, this.musicVolume);
            }
            catch (Exception ex){
                app.log.ErrorLogger.logSendError("Error_MyLibG_MLA_MediaPlayer:CambVol", Log.getStackTraceString(ex));
            }
            try{
                //solo iniciar las musica de fondo sino esta iniciada o pausada
                if(this.musicVolume>0.0f&&!this.musicPlaying){
                    this.music.playAudio("MusicFondoGame");
                    this.musicPlaying = true;
                }
                //sin volumen detener la musica
                else if(this.musicVolume<=0.0f&&this.musicPlaying){
                    this.music.stop();
                    this.musicPlaying = false;
                }
            }
            catch(Exception ex){
                app.log.ErrorLogger.logSendError("Error_MemoryGame:ReproducMusicaFondo", Log.getStackTraceString(ex));
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_MemoryGame:CambVolMusica", Log.getStackTraceString(ex));
        }
    }

    //Detener musica de fondo
    public final void stopMusic(){
        // Stops the background music and clears musicPlaying, so the next setMusicVolume call with
        // a volume above zero starts it again.
        try{
            this.music.stop();
            this.musicPlaying = false;
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_MemoryGame:ParaMusicaFondo", Log.getStackTraceString(ex));
        }
    }

    //### OTROS METODOS
    //Pulsacion sobre los botones del menu
    public void onMenuClick(int referencia){
        //pulsacion sobre elementos del most del juego

    }

    //Disponer visualmente las cartas del tablero
    final void layoutMenu(int altura){
        // Places the card grid: tile width and height are measured from the first card tile, and
        // every card tile gets the same image and size before being positioned by column and row.
        try{
            boardView.setImageTileResource(viewIds.get("ivImgF1Colum"+0), R.drawable.img_bt_idiomas);
            boardView.scaleImageTile(viewIds.get("ivImgF1Colum"+0));
            int espacioX = 0;
            int anchura = boardView.getImageTileWidth(viewIds.get("ivImgF1Colum"+0));
            // Dividing by 0.96 and 0.95 widens each cell beyond the tile, which leaves gaps
            // between cards; a tile of 96 by 95 gives a cell of 100 by 100.
            anchura = (int)((float)anchura/0.96f);
            int alto = boardView.getImageTileHeight(viewIds.get("ivImgF1Colum"+0));
            alto = (int)(alto/0.95f);
            // Centers columns cells horizontally: with boardWidth 1080, columns 4 and a cell width
            // of 100, posX is 540 minus 200, which is 340.
            int posX = ((boardView.boardWidth-espacioX)/2)-((columns*anchura)/2)+espacioX;
            // Centers four rows in the space below the top bar of height altura: with altura 120,
            // boardHeight 1920 and a cell height of 100, posY is 120 plus (900 minus 200), which
            // is 820.
            int posY = altura + (((boardView.boardHeight - altura)/2) - (alto*4)/2);
            // Each pass places one column of all four rows, stepping x by one cell width per
            // column and y by one cell height per row.
            for(int i = 0; i<cardBoard.cardCount; i++) {
                boardView.setImageTileResource(viewIds.get("ivImgF1Colum" + i), R.drawable.img_bt_idiomas);
                boardView.scaleImageTile(viewIds.get("ivImgF1Colum" + i));
                boardView.enlargeImageTile(viewIds.get("ivImgF1Colum"+i));
                boardView.setImageTilePosition(viewIds.get("ivImgF1Colum" + i), posX + (anchura * i), posY, this.layer);
                boardView.setImageTileResource(viewIds.get("ivImgF2Colum" + i), R.drawable.img_bt_idiomas);
                boardView.scaleImageTile(viewIds.get("ivImgF2Colum" + i));
                boardView.enlargeImageTile(viewIds.get("ivImgF2Colum"+i));
                boardView.setImageTilePosition(viewIds.get("ivImgF2Colum" + i), posX + (anchura * i), posY + (alto * 1), this.layer);
                boardView.setImageTileResource(viewIds.get("ivImgF3Colum" + i), R.drawable.img_bt_idiomas);
                boardView.scaleImageTile(viewIds.get("ivImgF3Colum" + i));
                boardView.enlargeImageTile(viewIds.get("ivImgF3Colum"+i));
                boardView.setImageTilePosition(viewIds.get("ivImgF3Colum" + i), posX + (anchura * i), posY + (alto * 2), this.layer);
                boardView.setImageTileResource(viewIds.get("ivImgF4Colum" + i), R.drawable.img_bt_idiomas);
                boardView.scaleImageTile(viewIds.get("ivImgF4Colum" + i));
                boardView.enlargeImageTile(viewIds.get("ivImgF4Colum"+i));
                boardView.setImageTilePosition(viewIds.get("ivImgF4Colum" + i), posX + (anchura * i), posY + (alto * 3), this.layer);
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":IniPosRefCartasMemoryGame",Log.getStackTraceString(ex));
        }
    }

    //Devuelve la fila segun la referencia a un id de imagen contenida en cardviews
    final int getCardRow(int referencia)
    {
        // Reads the row digit out of the tile name; for "ivImgF3Colum7" the character at index 6
        // is "3", so the row is 3.
        try
        {
            // Menu icon ids sit below firstCardId and give -1, which the tap handler treats as not
            // a card.
            if(referencia<this.firstCardId){
                return -1;
            }
            String aux = idNames.get(referencia).substring(6,7);
            // The text is parsed only when NumberClassifier.classifyNumber returns 1 for it; any
            // other result gives -1.
            if(app.image.NumberClassifier.classifyNumber(aux)==1){
                return Integer.parseInt(aux);
            }
            return -1;
        }
        catch (Exception ex)
        {
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":ObtFilaRefIv", Log.getStackTraceString(ex));
        }
        return -1;
    }

    //Obtener la column segun la referencia a un id de imagen contenida en cardViews
    final int getCardColumn(int referencia)
    {
        // Reads the column from the text after the 12-character prefix "ivImgF#Colum", so
        // "ivImgF3Colum7" gives 7 and "ivImgF1Colum10" gives 10.
        try
        {
            if(referencia<this.firstCardId){
                return -1;
            }
            String aux = idNames.get(referencia).substring(12);
            if(app.image.NumberClassifier.classifyNumber(aux)==1){
                return Integer.parseInt(aux);
            }
            return -1;
        }
        catch (Exception ex)
        {
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":ObtPosRefIv", Log.getStackTraceString(ex));
        }
        return -1;
    }

    //Iniciar el menu del juego
    final boolean initMenu(){
        // Rebuilds the whole board: the tile id maps, a new MemoryBoard with its event handler,
        // the BoardEngine with its tap handler (only when absent), and the positions of every menu
        // icon, card and text tile; ends on the menu screen and returns true unless the engine is
        // missing or initBoard fails.
        try{
            //inicializo el hash de refrencia para el manejador del bufer de dibuijo
            this.viewIds = new HashMap<String,Integer>();
            this.idNames = new HashMap<Integer,String>();
            // Menu icons take ids 0 to 8 in this order, which is why buildCardIds starts card ids
            // at 9.
            int objectCount = 0;
            this.viewIds.put("ivImgSelecIdio",objectCount);
            this.idNames.put(objectCount,"ivImgSelecIdio");
            objectCount++;
            this.viewIds.put("ivImgBtVolAudio",objectCount);
            this.idNames.put(objectCount,"ivImgBtVolAudio");
            objectCount++;
            this.viewIds.put("ivImgBtVolMusic",objectCount);
            this.idNames.put(objectCount,"ivImgBtVolMusic");
            objectCount++;
            this.viewIds.put("ivImgBtValorarApp",objectCount);
            this.idNames.put(objectCount,"ivImgBtValorarApp");
            objectCount++;
            this.viewIds.put("ivImgBtInfoApp",objectCount);
            this.idNames.put(objectCount,"ivImgBtInfoApp");
            objectCount++;
            this.viewIds.put("ivImgBtSalirApp",objectCount);
            this.idNames.put(objectCount,"ivImgBtSalirApp");
            objectCount++;
            this.viewIds.put("ivImgPlaySig",objectCount);
            this.idNames.put(objectCount,"ivImgPlaySig");
            objectCount++;
            this.viewIds.put("ivImgSelecNumJugadores",objectCount);
            this.idNames.put(objectCount,"ivImgSelecNumJugadores");
            objectCount++;
            this.viewIds.put("ivImgSelecNumCartas",objectCount);
            this.idNames.put(objectCount,"ivImgSelecNumCartas");
            // The new board is built with the cardCount field, 10 unless it is changed.
            int contadorCartas = cardCount;
            try{
                // Any previous board has its value, state and changed arrays set to null before it
                // is replaced.
                if(this.cardBoard!=null){
                    MemoryBoard obj = this.cardBoard;
                    try{
                        obj.values1 = null;
                        obj.values2 = null;
                        obj.values3 = null;
                        obj.values4 = null;
                        obj.state1 = null;
                        obj.state2 = null;
                        obj.state3 = null;
                        obj.state4 = null;
                        obj.changed1 = null;
                        obj.changed2 = null;
                        obj.changed3 = null;
                        obj.changed4 = null;
                    }
                    catch (Exception ex){
                        app.log.ErrorLogger.logSendError("Error_GCartasMemory:reset",Log.getStackTraceString(ex));
                    }
                    this.cardBoard = null;
                }
                if(this.cardBoard==null){
                    // The subclass hooks onSelect, which the tap handler calls with 1 after a
                    // missed pair, 2 after a match and 10 when the game is finished.
                    this.cardBoard = new MemoryBoard(contadorCartas){
                        //Al acierto de una pareja de cartas o permite al responsable de la administracion del juego el incremento del turno de jugador
                        @Override
                        public final void onSelect(int event)
                        {
                            // The base handling runs before the sounds and timers added here.
                            super.onSelect(event);
                            final MemoryGame game = MemoryGame.this;
                            //Fallo pareja
                            if(event==1){
                                //bloqueo la interfaz para el pulsado de otras cartas
                                game.blocked = true;
                                // blocked is set just before this so no card clicks are handled
                                // during the 650 ms wait. It is cleared only at the end of
                                // hideCardsTask.
                                game.soundPlayer.autoPlay("SonidoFallo");
                                //Establecer los manejadores de mansajes
                                try {
                                    // The handler is created on first use on the thread running
                                    // onSelect, so the tasks posted later run on that thread's
                                    // Looper.
                                    if (game.handler == null) {
                                        game.handler = new Handler();
                                    }
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":HAccionGame 1", Log.getStackTraceString(ex));
                                }
                                // On a miss the hide flag is set, which the timer thread below
                                // reads to decide whether to wait and post hideCardsTask.
                                try {
                                    if (event == 1) {
                                        game.hideCardsPending = true;
                                    }
                                    else if (event ==10) {
                                        game.restartPending = true;
                                    }
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":HAccionGame 2", Log.getStackTraceString(ex));
                                }
                                try {
                                    // The wait runs on a separate thread so the 650 ms delay does
                                    // not hold the thread handling the tap; the actual card change
                                    // is posted back through the handler.
                                    final Thread hilo = new Thread() {
                                        @Override
                                        public void run() {
                                            while (true) {
                                              // Example: after a miss hideCardsPending is true, so
                                              // the thread sleeps 650 ms and then posts
                                              // hideCardsTask, which turns the two cards face
                                              // down.
                                              if (game.hideCardsPending) {
                                                    SystemClock.sleep(650); //650ms.
                                                    //Ejecuto la accion pendiente
                                                    game.handler.post(game.hideCardsTask);
                                                }
                                                if (game.restartPending) {
                                                    SystemClock.sleep(3000); //3s.
                                                    //Ejecuto la accion pendiente
                                                    game.handler.post(game.restartTask);
                                                }
                                                // The loop body runs once; the break ends the thread
                                                // after the pending actions have been posted.
                                                break;
                                            }
                                        }
                                    };
                                    hilo.start();
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":HAccionGame 3", Log.getStackTraceString(ex));
                                }
                            }
                            //Acierto
                            else if(event==2){
                                // A match only plays the hit sound; the matched cards stay face
                                // up.
                                game.soundPlayer.autoPlay("SonidoAcierto");
                            }
                            //Finalizacion del juego
                            else if(event ==10){
                                //Establecer los manejadores de mansajes
                                try {
                                    // The same lazy handler creation as for a miss, since the game
                                    // can end without any miss having occurred first.
                                    if (game.handler == null) {
                                        game.handler = new Handler();
                                    }
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":HAccionGame 1", Log.getStackTraceString(ex));
                                }
                                try {
                                    // Marks the restart so the timer thread below waits 3 s and
                                    // then posts restartTask, which shows the menu again.
                                    game.restartPending = true;
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":HAccionGame 2", Log.getStackTraceString(ex));
                                }
                                try {
                                    final Thread hilo = new Thread() {
                                        @Override
                                        public void run() {
                                            while (true) {
                                                // If a hide is also pending, the thread first waits
                                                // 650 ms and posts hideCardsTask before the 3 s
                                                // restart wait.
                                                if (game.hideCardsPending) {
                                                    SystemClock.sleep(650); //650ms.
                                                    //Ejecuto la accion pendiente
                                                    game.handler.post(game.hideCardsTask);
                                                }
                                                if (game.restartPending) {
                                                    SystemClock.sleep(3000); //3s.
                                                    //Ejecuto la accion pendiente
                                                    game.handler.post(game.restartTask);
                                                }
                                                break;
                                            }
                                        }
                                    };
                                    hilo.start();
                                } catch (Exception ex) {
                                    app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":HAccionGame 3", Log.getStackTraceString(ex));
                                }
                            }
                        }
                    };
                    // Card tile ids are added only when a new board is created, after the nine
                    // menu ids above.
                    this.buildCardIds();
                }
            }
            catch (Exception ex){
                app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":IniMemoryGame",Log.getStackTraceString(ex));
            }

            //Inicializar elementos de los hashmap de propiedades de objetos graficos tileTexts
            this.textViewIds = new HashMap<String,Integer>();
            this.textViewNames = new HashMap<Integer,String>();
            objectCount = 0;
            this.textViewIds.put("tvIdiomaAct", objectCount);
            this.textViewNames.put(objectCount, "tvIdiomaAct");
            objectCount++;
            this.textViewIds.put("tvJugador1", objectCount);
            this.textViewNames.put(objectCount, "tvJugador1");
            objectCount++;
            this.textViewIds.put("tvJugador2", objectCount);
            this.textViewNames.put(objectCount, "tvJugador2");
            objectCount++;
            this.textViewIds.put("tvJugador3", objectCount);
            this.textViewNames.put(objectCount, "tvJugador3");
            objectCount++;
            this.textViewIds.put("tvJugador4", objectCount);
            this.textViewNames.put(objectCount, "tvJugador4");

            try{
                // The engine is created only once; later initMenu calls reuse it and only repeat
                // initBoard and the tile setup below.
                if(boardView==null){
                    boardView = new BoardEngine(activity,gameLayoutId){
                        @Override
                        public final void onImageClicked(int prCode){
                            // Every tap on a board tile arrives here with its id; menu ids are
                            // checked one by one and anything else is treated as a card tap.
                            try{
                                final MemoryGame game = MemoryGame.this;
                                //sección de pulsaciones
                                try{
                                    // A pending reinit rebuilds the board before the tap is
                                    // handled, and the flag is cleared afterwards.
                                    if(game.needsReinit){
                                        game.initMenu();
                                        game.needsReinit = false;
                                    }
                                    // The language icon opens a dialog listing each user name from
                                    // the loader; picking one reloads that user's elements.
                                    if(prCode==game.viewIds.get("ivImgSelecIdio").intValue()){
                                        try{
                                            LayoutInflater inflater = (LayoutInflater) game.activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                                            View layout = inflater.inflate(R.layout.dialog_selecidiogame, (ViewGroup) game.activity.findViewById(R.id.DialogSelecIdioGame));
                                            ImageView imageButton = (ImageView) layout.findViewById(R.id.BtIV_DialogCerrar);
                                            try{
                                                //cargo el spinner de Idiomas disponibles del juegos
                                                StringList valores = new StringList();
                                                // One list row per loader user, in loader order, so
                                                // the clicked row position is also the user index.
                                                for(int i = 0; i<game.resources.getUserCount(); i++){
                                                    valores.addElement(game.resources.getUserName(i));
                                                }
                                                ListView listView = (ListView) layout.findViewById(R.id.DialogSelecIdioGame_SelecIdioma);
                                                listView.setAdapter(new ListAdapter(game.activity, valores));
                                                listView.setSelection(0);
                                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        // The dialog is closed before the reload starts, and
                                                        // onStep(36) and onStep(-36) bracket the reload for
                                                        // subclasses to react to.
                                                        try{
                                                            if(game.dialog!=null){
                                                                game.dialog.dismiss();
                                                                game.dialog = null;
                                                            }
                                                            game.onStep(36);
                                                            game.selectedLanguageIndex = position; //establezo el index de idioma de juego seleccionado
                                                            try{
                                                                // The reload runs on a new thread, not on the thread
                                                                // that handled the click; it selects the user,
                                                                // reloads its elements, reports the new nomenclature
                                                                // through onMessage and updates the language label.
                                                                final Thread hilo = new Thread()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        //estblezco el usario seleccionado
                                                                        game.resources.setSelectedUser(game.selectedLanguageIndex);
                                                                        game.currentLanguage = game.resources.getSelectedNomenclature();
                                                                        //recargo  los elementos de juego correspondientes al usuario seleccionado
                                                                        game.resources.reloadSelectedUserElement(game.selectedLanguageIndex);
                                                                        //lanzo el evento de que las imagenes se han recargado
                                                                        game.onMessage(game.currentLanguage);
                                                                        //modifico el texto en pantalla del idioma actual
                                                                        game.boardView.setTextTileText(game.textViewIds.get("tvIdiomaAct"), game.resources.getSelectedUserName());
                                                                        // After a 500 ms pause the reload is reported as
                                                                        // finished and the board returns to the menu.
                                                                        SystemClock.sleep(500); //0.5s
                                                                        game.onStep(-36);
                                                                        game.hideGameElements();
                                                                    }
                                                                };
                                                                hilo.start();
                                                            }
                                                            catch(Exception ex){
                                                                app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":HCargarElemGameNet",Log.getStackTraceString(ex));
                                                            }
                                                        }
                                                        catch(Exception ex){
                                                            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecIdioGame->spinner.setOnItemClickListener",Log.getStackTraceString(ex));
                                                        }
                                                    }
                                                });
                                            }
                                            catch (Exception ex){
                                                app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecIdioGame 1",Log.getStackTraceString(ex));
                                            }
                                            // The layout is wrapped in a new dialog after any
                                            // dialog still open has been dismissed, so only one
                                            // dialog is held in the field.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(game.activity);
                                            builder.setView(layout);
                                            if(game.dialog!=null){
                                                game.dialog.dismiss();
                                                game.dialog = null;
                                            }
                                            game.dialog = builder.create();
                                            // A transparent window, so only the inflated layout
                                            // is drawn.
                                            game.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            game.dialog.show();

                                            // The close button dismisses the dialog without
                                            // changing the language.
                                            imageButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view)
                                                {
                                                    if(game.dialog!=null){
                                                        game.dialog.dismiss();
                                                        game.dialog = null;
                                                    }
                                                }
                                            });
                                        }
                                        catch (Exception ex){
                                            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecIdioGame",Log.getStackTraceString(ex));
                                        }
                                    }
                                    else if(prCode==game.viewIds.get("ivImgBtVolAudio").intValue()){
                                        // The sound, music, rating, info and exit icons forward
                                        // their id to onMenuClick, whose body here is empty; since
                                        // it is public and not final a subclass can supply the
                                        // actions.
                                        game.onMenuClick(prCode);
                                    }
                                    else if(prCode==game.viewIds.get("ivImgBtVolMusic").intValue()){
                                        game.onMenuClick(prCode);
                                    }
                                    else if(prCode==game.viewIds.get("ivImgBtValorarApp").intValue()){
                                        game.onMenuClick(prCode);
                                    }
                                    else if(prCode==game.viewIds.get("ivImgBtInfoApp").intValue()){
                                        game.onMenuClick(prCode);
                                    }
                                    else if(prCode==game.viewIds.get("ivImgBtSalirApp").intValue()){
                                        game.onMenuClick(prCode);
                                    }
                                    else if(prCode==game.viewIds.get("ivImgPlaySig").intValue()){
                                        // Starts a game with the current player count and the
                                        // column count last chosen in the card-count dialog.
                                        int numColums = game.selectedColumns;
                                        try {
                                            game.cardBoard.startGame(game.playerCount, numColums); //establezco el numero de jugadores y lo inicializo el juego
                                            // The grid is laid out again only when the column
                                            // count changed, measured from the language icon's
                                            // height as the top bar.
                                            if (numColums != game.columns) {
                                                game.columns = numColums;
                                                game.layoutMenu(game.boardView.getImageTileHeight(game.viewIds.get("ivImgSelecIdio")));
                                            }
                                            // Switches from the menu to the card grid with all
                                            // cards face down.
                                            game.showGameElements();
                                        }
                                        catch (Exception ex) {
                                            app.log.ErrorLogger.logSendError("Error_" + "MemoryGame" + ":IniciarPartida", Log.getStackTraceString(ex));
                                        }
                                    }
                                    else if(prCode==game.viewIds.get("ivImgSelecNumJugadores").intValue()){
                                        // The player-count dialog shows the current count and
                                        // offers minus and plus buttons; the value is used when
                                        // the next game starts.
                                        try{
                                            LayoutInflater inflater = (LayoutInflater) game.activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                                            View layout = inflater.inflate(R.layout.dialog_selecnumjuegadores, (ViewGroup) game.activity.findViewById(R.id.DialogSelecNumJugadores));
                                            ImageView ivClose = (ImageView) layout.findViewById(R.id.BtIV_DialogCerrar);
                                            ImageView ivBtMenos = (ImageView) layout.findViewById(R.id.DialogSelecNumJugadores_Menos);
                                            TextView tvNumJugadores = (TextView) layout.findViewById(R.id.DialogSelecNumJugadores_NumJugadores);
                                            ImageView ivBtMas = (ImageView) layout.findViewById(R.id.DialogSelecNumJugadores_Mas);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(game.activity);
                                            builder.setView(layout);
                                            if(game.dialog!=null){
                                                game.dialog.dismiss();
                                                game.dialog = null;
                                            }
                                            game.dialog = builder.create();
                                            game.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            game.dialog.show();
                                            // The count shown starts at the current playerCount,
                                            // which is 1 until changed.
                                            tvNumJugadores.setText(""+game.playerCount); //actualizo la cuenta de jugadores
                                            ivClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view)
                                                {
                                                    if(game.dialog!=null){
                                                        game.dialog.dismiss();
                                                        game.dialog = null;
                                                    }
                                                }
                                            });
                                            ivBtMenos.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view)
                                                {
                                                    // Never drops below 1: pressing minus at 1 gives 0,
                                                    // which is reset to 1.
                                                    game.playerCount--;
                                                    if(game.playerCount<=0){
                                                        game.playerCount = 1;
                                                    }
                                                    tvNumJugadores.setText(""+game.playerCount);
                                                }
                                            });
                                            ivBtMas.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view)
                                                {
                                                    // Never exceeds 4: pressing plus at 4 gives 5, which
                                                    // is reset to 4.
                                                    game.playerCount++;
                                                    if(game.playerCount>4){
                                                        game.playerCount = 4;
                                                    }
                                                    tvNumJugadores.setText(""+game.playerCount);
                                                }
                                            });
                                        }
                                        catch (Exception ex){
                                            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecNumJugadores",Log.getStackTraceString(ex));
                                        }
                                    }
                                    else if(prCode==game.viewIds.get("ivImgSelecNumCartas").intValue()){
                                        // The card-count dialog only records a column count; it
                                        // takes effect at the next tap on play.
                                        game.showCardCountDialog();
                                    }
                                    else{
                                        // Card taps are ignored while a missed pair is waiting to
                                        // be turned back over.
                                        if(!game.blocked){
                                            // Row and column are parsed from the tile name; a menu
                                            // tile or an unparseable name gives -1.
                                            int fila = game.getCardRow(prCode);
                                            int colum = game.getCardColumn(prCode);
                                            MemoryBoard mg = game.cardBoard;
                                            // Only rows above 0 count as cards; -1 from a menu
                                            // tile skips straight to the refresh calls.
                                            if ((fila > 0)) {
                                                try {
                                                    // The row must be within the board's gridSize and
                                                    // the column within 0 to cardCount minus 1.
                                                    if (fila <= mg.gridSize && colum >= 0 && colum < mg.cardCount) {
                                                        //0: carta oculta, 1: carta visible
                                                        if (fila == 1 && mg.state1[colum] == 0) {
                                                            // A hidden card (state 0) becomes visible (state 1)
                                                            // and is marked as changed so refreshCards redraws
                                                            // it.
                                                            mg.state1[colum] = 1;
                                                            mg.changed1[colum] = true; //marco para el redibujado forzado del panel principal
                                                        } else if (fila == 2 && mg.state2[colum] == 0) {
                                                            mg.state2[colum] = 1;
                                                            mg.changed2[colum] = true; //marco para el redibujado forzado del panel principal
                                                        } else if (fila == 3 && mg.state3[colum] == 0) {
                                                            mg.state3[colum] = 1;
                                                            mg.changed3[colum] = true; //marco para el redibujado forzado del panel principal
                                                        } else if (fila == 4 && mg.state4[colum] == 0) {
                                                            mg.state4[colum] = 1;
                                                            mg.changed4[colum] = true; //marco para el redibujado forzado del panel principal
                                                        }
                                                        //2: carta ya emparejada
                                                        if (mg.getState(fila, colum) != 2) {
                                                            //variable paused indica si hay alguna carta visible que hasta que la carta visible sea oculta
                                                            if (!mg.paused) {
                                                                // No card waiting yet: this card becomes the first
                                                                // pick, and its row and column are stored.
                                                                mg.paused = true;
                                                                mg.selectedIndex1 = fila;
                                                                mg.selectedIndex2 = colum;
                                                            } else if (mg.selectedIndex1 != fila || mg.selectedIndex2 != colum) {
                                                                // A second, different card was tapped: the waiting
                                                                // state is cleared and the two cards are compared;
                                                                // tapping the first card again does nothing.
                                                                mg.paused = false;
                                                                boolean estado = mg.checkPair(mg.selectedIndex1, mg.selectedIndex2, fila, colum);
                                                                //No hay pareja
                                                                if (!estado) {
                                                                    // On a miss the turn passes to the next player and
                                                                    // wraps after playerCount; with 3 players, turn 3
                                                                    // becomes 4, which is reset to 1.
                                                                    mg.playerTurn++;
                                                                    if (mg.playerTurn > mg.playerCount) {
                                                                        mg.playerTurn = 1;
                                                                    }
                                                                    // onSelect(1) blocks taps and schedules the two
                                                                    // cards to be turned back after 650 ms.
                                                                    mg.onSelect(1);
                                                                } else {
                                                                    // On a match the player whose turn it is scores one
                                                                    // point and keeps the turn.
                                                                    if (mg.playerTurn==1) {
                                                                        mg.scorePlayer1++;
                                                                    }
                                                                    else if (mg.playerTurn == 2) {
                                                                        mg.scorePlayer2++;
                                                                    }
                                                                    else if (mg.playerTurn == 3) {
                                                                        mg.scorePlayer3++;
                                                                    }
                                                                    else if (mg.playerTurn== 4) {
                                                                        mg.scorePlayer4++;
                                                                    }
                                                                    //Acierto
                                                                    mg.onSelect(2);
                                                                    // setState is called on both cards of the pair,
                                                                    // after the hit sound has been played through
                                                                    // onSelect(2).
                                                                    mg.setState(mg.selectedIndex1, mg.selectedIndex2);
                                                                    mg.setState(fila, colum);
                                                                    // When isGameFinished reports true, onSelect(10)
                                                                    // schedules the return to the menu 3 s later.
                                                                    boolean aux = mg.isGameFinished();
                                                                    if (aux) {
                                                                        mg.onSelect(10);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    app.log.ErrorLogger.logSendError("Error_GCartasMemory:PulsacionSobreCarta", Log.getStackTraceString(ex));
                                                }
                                            }
                                            // Scores are refreshed before cards, and both run on
                                            // every unblocked tap, including taps on tiles that
                                            // are not cards.
                                            game.refreshPlayerScores(); //refreso las puntuaciones de los jugadores
                                            game.refreshCards(); //refreso los elementos del juegos
                                        }
                                    }
                                }
                                catch(Exception ex){
                                    app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":LogicaJuegoIv",Log.getStackTraceString(ex));
                                }
                            }
                            catch(Exception ex){
                                app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":IniMotorJuego-> ListenerPusacionesIv",Log.getStackTraceString(ex));
                            }
                        }
                    };
                }
            }
            catch(Exception ex){
                app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":IniMotorJuego",Log.getStackTraceString(ex));
            }

            // Without an engine, or when initBoard fails, the method returns false and menuBuilt
            // stays false for a retry.
            if(boardView==null)return false;
            // The engine is sized from the maps; with a cardCount of 10 that is 9 plus 40, or 49
            // image tiles, and 5 text tiles.
            if(!boardView.initBoard(viewIds.size(),textViewIds.size()))return false;
            //carga de imagenes del most de juego
            boardView.setImageTileResource(viewIds.get("ivImgSelecIdio"), R.drawable.img_bt_idiomas);
            boardView.scaleImageTile(viewIds.get("ivImgSelecIdio"));
            // The language icon sits at the top-left corner; its height is used below as the
            // height of the top bar.
            boardView.setImageTilePosition(viewIds.get("ivImgSelecIdio"), 0, 0, this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgBtVolAudio"), R.drawable.img_bt_sonido);
            boardView.scaleImageTile(viewIds.get("ivImgBtVolAudio"));
            // The five right-hand icons are placed from the right edge by multiples of their own
            // width; with boardWidth 1080 and 100-wide icons they start at 580, 680, 780, 880 and
            // 980.
            boardView.setImageTilePosition(viewIds.get("ivImgBtVolAudio"), boardView.boardWidth - boardView.getImageTileWidth(viewIds.get("ivImgBtVolAudio"))*5, 0, this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgBtVolMusic"), R.drawable.img_bt_musica);
            boardView.scaleImageTile(viewIds.get("ivImgBtVolMusic"));
            boardView.setImageTilePosition(viewIds.get("ivImgBtVolMusic"), boardView.boardWidth - boardView.getImageTileWidth(viewIds.get("ivImgBtVolMusic"))*4, 0, this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgBtValorarApp"), R.drawable.img_bt_estrella);
            boardView.scaleImageTile(viewIds.get("ivImgBtValorarApp"));
            boardView.setImageTilePosition(viewIds.get("ivImgBtValorarApp"), boardView.boardWidth - boardView.getImageTileWidth(viewIds.get("ivImgBtValorarApp"))*3, 0, this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgBtInfoApp"), R.drawable.img_bt_link);
            boardView.scaleImageTile(viewIds.get("ivImgBtInfoApp"));
            boardView.setImageTilePosition(viewIds.get("ivImgBtInfoApp"), boardView.boardWidth - boardView.getImageTileWidth(viewIds.get("ivImgBtInfoApp"))*2, 0, this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgBtSalirApp"), R.drawable.img_bt_salir);
            boardView.scaleImageTile(viewIds.get("ivImgBtSalirApp"));
            boardView.setImageTilePosition(viewIds.get("ivImgBtSalirApp"), boardView.boardWidth - boardView.getImageTileWidth(viewIds.get("ivImgBtSalirApp")), 0, this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgPlaySig"), R.drawable.img_bt_play);
            boardView.scaleImageTile(viewIds.get("ivImgPlaySig"));
            // The play icon is centered on the board.
            boardView.setImageTilePosition(viewIds.get("ivImgPlaySig"), (boardView.boardWidth/2) - (boardView.getImageTileWidth(viewIds.get("ivImgPlaySig"))/2), (boardView.boardHeight/2) - (boardView.getImageTileHeight(viewIds.get("ivImgPlaySig"))/2), this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgSelecNumJugadores"), R.drawable.img_bt_jugadores);
            boardView.scaleImageTile(viewIds.get("ivImgSelecNumJugadores"));
            // The player-count icon is centered horizontally, one play-icon height below the play
            // icon.
            boardView.setImageTilePosition(viewIds.get("ivImgSelecNumJugadores"), (boardView.boardWidth/2) - (boardView.getImageTileWidth(viewIds.get("ivImgSelecNumJugadores"))/2), (boardView.boardHeight/2) - (boardView.getImageTileHeight(viewIds.get("ivImgSelecNumJugadores"))/2) + (boardView.getImageTileHeight(viewIds.get("ivImgPlaySig"))), this.layer);

            boardView.setImageTileResource(viewIds.get("ivImgSelecNumCartas"), R.drawable.img_bt_opcjuego);
            boardView.scaleImageTile(viewIds.get("ivImgSelecNumCartas"));
            // The card-count icon is on the same row as the player-count icon, shifted right by
            // the player-count icon's width.
            boardView.setImageTilePosition(viewIds.get("ivImgSelecNumCartas"), (boardView.boardWidth/2) - (boardView.getImageTileWidth(viewIds.get("ivImgSelecNumCartas"))/2) + (boardView.getImageTileWidth(viewIds.get("ivImgSelecNumJugadores"))), (boardView.boardHeight/2) - (boardView.getImageTileHeight(viewIds.get("ivImgSelecNumCartas"))/2) + (boardView.getImageTileHeight(viewIds.get("ivImgPlaySig"))), this.layer);

            //dibujo las imagenes de las cartas del juego de memoria
            layoutMenu(boardView.getImageTileHeight(viewIds.get("ivImgSelecIdio")));

            //posicion y color del fondo de indicadores de puntuacion de jugadores
            boardView.setTextTileBackground(textViewIds.get("tvIdiomaAct"), R.drawable.img_fondtextoidio);
            boardView.setTextTileFont(textViewIds.get("tvIdiomaAct"), "fonts/Quicksand-Medium.ttf");
            // Text tiles use half of textSize.
            boardView.setTextTileSize(textViewIds.get("tvIdiomaAct"), textSize/2);
            boardView.centerTextTile(textViewIds.get("tvIdiomaAct"));
            // The label starts with the user name currently selected in the loader.
            boardView.setTextTileText(textViewIds.get("tvIdiomaAct"), resources.getSelectedUserName());
            boardView.scaleTextTile(textViewIds.get("tvIdiomaAct"));
            // The language label sits just right of the language icon, on the top row.
            boardView.setTextTilePosition(textViewIds.get("tvIdiomaAct"), boardView.getImageTileWidth(viewIds.get("ivImgSelecIdio")), 0, this.layer);

            boardView.setTextTileBackground(textViewIds.get("tvJugador1"), R.drawable.img_fondo_azulclaro);
            boardView.setTextTileFont(textViewIds.get("tvJugador1"), "fonts/Quicksand-Medium.ttf");
            boardView.setTextTileSize(textViewIds.get("tvJugador1"), textSize/2);
            boardView.centerTextTile(textViewIds.get("tvJugador1"));
            boardView.setTextTileText(textViewIds.get("tvJugador1"), "0");
            boardView.scaleTextTile(textViewIds.get("tvJugador1"));
            // Each score tile is centered in its own quarter of the board width just below the top
            // bar; with boardWidth 1080 and a 150-wide tile the x positions are 60, 330, 600 and
            // 870 for players 1 to 4.
            boardView.setTextTilePosition(textViewIds.get("tvJugador1"), (((boardView.boardWidth/4) - boardView.getTextTileWidth(textViewIds.get("tvJugador1")))/2), boardView.getImageTileHeight(viewIds.get("ivImgSelecIdio")), this.layer);

            boardView.setTextTileBackground(textViewIds.get("tvJugador2"), R.drawable.img_fondo_verdeclaro);
            boardView.setTextTileFont(textViewIds.get("tvJugador2"), "fonts/Quicksand-Medium.ttf");
            boardView.setTextTileSize(textViewIds.get("tvJugador2"), textSize/2);
            boardView.centerTextTile(textViewIds.get("tvJugador2"));
            boardView.setTextTileText(textViewIds.get("tvJugador2"), "0");
            boardView.scaleTextTile(textViewIds.get("tvJugador2"));
            boardView.setTextTilePosition(textViewIds.get("tvJugador2"), (((boardView.boardWidth/4) - boardView.getTextTileWidth(textViewIds.get("tvJugador2")))/2) + boardView.boardWidth/4, boardView.getImageTileHeight(viewIds.get("ivImgSelecIdio")), this.layer);

            boardView.setTextTileBackground(textViewIds.get("tvJugador3"), R.drawable.img_fondo_rojoclaro);
            boardView.setTextTileFont(textViewIds.get("tvJugador3"), "fonts/Quicksand-Medium.ttf");
            boardView.setTextTileSize(textViewIds.get("tvJugador3"), textSize/2);
            boardView.centerTextTile(textViewIds.get("tvJugador3"));
            boardView.setTextTileText(textViewIds.get("tvJugador3"), "0");
            boardView.scaleTextTile(textViewIds.get("tvJugador3"));
            boardView.setTextTilePosition(textViewIds.get("tvJugador3"), (((boardView.boardWidth/4) - boardView.getTextTileWidth(textViewIds.get("tvJugador3")))/2) + ((boardView.boardWidth/4)*2), boardView.getImageTileHeight(viewIds.get("ivImgSelecIdio")), this.layer);

            boardView.setTextTileBackground(textViewIds.get("tvJugador4"), R.drawable.img_fondo_amarilloclaro);
            boardView.setTextTileFont(textViewIds.get("tvJugador4"), "fonts/Quicksand-Medium.ttf");
            boardView.setTextTileSize(textViewIds.get("tvJugador4"), textSize/2);
            boardView.centerTextTile(textViewIds.get("tvJugador4"));
            boardView.setTextTileText(textViewIds.get("tvJugador4"), "0");
            boardView.scaleTextTile(textViewIds.get("tvJugador4"));
            boardView.setTextTilePosition(textViewIds.get("tvJugador4"), (((boardView.boardWidth/4) - boardView.getTextTileWidth(textViewIds.get("tvJugador4")))/2) + ((boardView.boardWidth/4)*3), boardView.getImageTileHeight(viewIds.get("ivImgSelecIdio")), this.layer);

            // The board starts on the menu: menu icons shown, score tiles and cards hidden.
            this.hideGameElements();
        }
        catch (Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":IniCargaMotorGrafico", Log.getStackTraceString(ex));
            return false;
        }
        // Reached only when no exception escaped the setup above.
        return true;
    }

    //Refresco la puntuacion de los jugadores segun el turno
    final void refreshPlayerScores(){
        // Updates the score tiles and moves the strong background to the player whose turn it is;
        // it compares cardBoard.playerTurn with currentPlayer to find out whether the turn
        // changed.
        try{
            // With currentPlayer at 0, as set by showGameElements, all four scores are written, so
            // a new game shows the reset values.
            if(this.currentPlayer==0){
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador1"), ""+this.cardBoard.scorePlayer1);
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador2"), ""+this.cardBoard.scorePlayer2);
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador3"), ""+this.cardBoard.scorePlayer3);
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador4"), ""+this.cardBoard.scorePlayer4);
            }

            // On a turn change the previous player's tile goes back to its light background and
            // the new player's tile gets the strong one; example: after a miss moving turn 1 to 2,
            // tile 1 returns to light blue and tile 2 turns strong green.
            if(this.currentPlayer != this.cardBoard.playerTurn){
                if(this.currentPlayer == 1){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador1"), R.drawable.img_fondo_azulclaro);
                }
                else if(this.currentPlayer == 2){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador2"), R.drawable.img_fondo_verdeclaro);
                }
                else if(this.currentPlayer == 3){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador3"), R.drawable.img_fondo_rojoclaro);
                }
                else if(this.currentPlayer == 4){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador4"), R.drawable.img_fondo_amarilloclaro);
                }
                // currentPlayer is updated before the new highlight is drawn, so the next call
                // only repaints when the turn moves again.
                this.currentPlayer = this.cardBoard.playerTurn;
                if(this.cardBoard.playerTurn == 1){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador1"), R.drawable.img_fondo_azulintenso);
                }
                else if(this.cardBoard.playerTurn == 2){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador2"), R.drawable.img_fondo_verdeintenso);
                }
                else if(this.cardBoard.playerTurn == 3){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador3"), R.drawable.img_fondo_rojointenso);
                }
                else if(this.cardBoard.playerTurn == 4){
                    this.boardView.setTextTileBackground(this.textViewIds.get("tvJugador4"), R.drawable.img_fondo_amarillointenso);
                }
            }

            // Only the current player's score text is rewritten, since only that player can have
            // scored on this tap.
            if(this.cardBoard.playerTurn==1){
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador1"), ""+this.cardBoard.scorePlayer1);
            }
            else if(this.cardBoard.playerTurn==2){
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador2"), ""+this.cardBoard.scorePlayer2);
            }
            else if(this.cardBoard.playerTurn==3){
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador3"), ""+this.cardBoard.scorePlayer3);
            }
            else if(this.cardBoard.playerTurn==4){
                this.boardView.setTextTileText(this.textViewIds.get("tvJugador4"), ""+this.cardBoard.scorePlayer4);
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":RefresTvJugadoresPant", Log.getStackTraceString(ex));
        }
    }

    //Refresco las cartas segun la logica del juego
    final void refreshCards(){
        // Redraws only the cards flagged as changed, across all four rows of each column, and
        // clears each flag before drawing so every change is drawn once.
        try{
            for(int i = 0; i<this.cardBoard.cardCount; i++){
                //refrescar cartas del juego de memoria con indice de fila igual a 1
                if(this.cardBoard.getChanged(1,i)){
                    this.cardBoard.clearChanged(1,i);
                    // State 0 shows that row's back image ("CartaIncog1" to "CartaIncog4"); states
                    // 1 and 2 show the face image for the card's value; any other state leaves the
                    // tile as it is.
                    int aux = this.cardBoard.getState(1,i);
                    if(aux==0){
                        //carta oculta
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF1Colum"+i), this.resources.getImage("CartaIncog1"));
                    }
                    else if(aux==1||aux==2){
                        //carta visible o completa
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF1Colum"+i), this.cardImageName(this.cardBoard.getValue(1,i)));
                    }
                }

                //refrescar cartas del juego de memoria con indice de fila igual a 2
                if(this.cardBoard.getChanged(2,i)){
                    this.cardBoard.clearChanged(2,i);
                    int aux = this.cardBoard.getState(2,i);
                    if(aux==0){
                        //carta oculta
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF2Colum"+i), this.resources.getImage("CartaIncog2"));
                    }
                    else if(aux==1||aux==2){
                        //carta visible o completa
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF2Colum"+i), this.cardImageName(this.cardBoard.getValue(2,i)));
                    }
                }

                //refrescar cartas del juego de memoria con indice de fila igual a 3
                if(this.cardBoard.getChanged(3,i)){
                    this.cardBoard.clearChanged(3,i);
                    int aux = this.cardBoard.getState(3,i);
                    if(aux==0){
                        //carta oculta
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF3Colum"+i), this.resources.getImage("CartaIncog3"));
                    }
                    else if(aux==1||aux==2){
                        //carta visible o completa
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF3Colum"+i), this.cardImageName(this.cardBoard.getValue(3,i)));
                    }
                }

                //refrescar cartas del juego de memoria con indice de fila igual a 4
                if(this.cardBoard.getChanged(4,i)){
                    this.cardBoard.clearChanged(4,i);
                    int aux = this.cardBoard.getState(4,i);
                    if(aux==0){
                        //carta oculta
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF4Colum"+i), this.resources.getImage("CartaIncog4"));
                    }
                    else if(aux==1||aux==2){
                        //carta visible o completa
                        this.boardView.loadImageTile(this.viewIds.get("ivImgF4Colum"+i), this.cardImageName(this.cardBoard.getValue(4,i)));
                    }
                }
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":RefresElemGamePant", Log.getStackTraceString(ex));
        }
    }

    //Ocultar elementos migrafico de juego
    final void hideGameElements(){
        // Returns to the menu screen: shows the play, player-count and card-count icons and hides
        // every score tile and card tile.
        try{
            //mostrar imagenes de menu
            this.boardView.setImageTileVisible(this.viewIds.get("ivImgPlaySig"), true);
            this.boardView.setImageTileVisible(this.viewIds.get("ivImgSelecNumJugadores"), true);
            this.boardView.setImageTileVisible(this.viewIds.get("ivImgSelecNumCartas"), true);
            //ocultar imagenes de puntuacion de jugadores
            this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador1"), false);
            this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador2"), false);
            this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador3"), false);
            this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador4"), false);
            // Every card tile up to cardBoard.cardCount in all four rows is hidden, whatever the
            // column count of the last game.
            for(int i = 0; i<this.cardBoard.cardCount; i++){
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF1Colum"+i), false);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF2Colum"+i), false);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF3Colum"+i), false);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF4Colum"+i), false);
            }
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":OcultarElemGame", Log.getStackTraceString(ex));
        }
    }

    //Mostrar elementos grafico de juegos
    final void showGameElements(){
        // Switches to the game screen: hides the three menu icons, shows score tiles for the
        // chosen player count, shows every card face down and then refreshes scores and cards.
        try{
            //ocultar imagenes de menu
            this.boardView.setImageTileVisible(this.viewIds.get("ivImgPlaySig"), false);
            this.boardView.setImageTileVisible(this.viewIds.get("ivImgSelecNumJugadores"), false);
            this.boardView.setImageTileVisible(this.viewIds.get("ivImgSelecNumCartas"), false);

            //mostrar imagenes de puntuacion de jugadores de acuerod al numero de jugadores
            this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador1"), true);
            // Score tiles appear cumulatively: with 2 players tiles 1 and 2 are shown, and tile 4
            // appears only with exactly 4 players.
            if(this.playerCount>=2){
                this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador2"), true);
            }
            if(this.playerCount>=3){
                this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador3"), true);
            }
            if(this.playerCount==4){
                this.boardView.setTextTileVisible(this.textViewIds.get("tvJugador4"), true);
            }

            //cartas que se moestraran en el tablerto on numero de cartas =< cartas columns +4
            for(int i = 0; i<this.cardBoard.cardCount; i++){
                // Each shown tile is loaded with its row's back image, so a new game starts with
                // all cards face down whatever the previous game left.
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF1Colum"+i), true);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF2Colum"+i), true);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF3Colum"+i), true);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF4Colum"+i), true);
                this.boardView.loadImageTile(this.viewIds.get("ivImgF1Colum"+i), this.resources.getImage("CartaIncog1"));
                this.boardView.loadImageTile(this.viewIds.get("ivImgF2Colum"+i), this.resources.getImage("CartaIncog2"));
                this.boardView.loadImageTile(this.viewIds.get("ivImgF3Colum"+i), this.resources.getImage("CartaIncog3"));
                this.boardView.loadImageTile(this.viewIds.get("ivImgF4Colum"+i), this.resources.getImage("CartaIncog4"));
            }
            //ocultar cartas excedentes
            for(int i = this.cardBoard.cardCount; i<this.cardBoard.totalCards; i++){
                // Card tiles from cardBoard.cardCount up to cardBoard.totalCards are hidden.
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF1Colum"+i), false);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF2Colum"+i), false);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF3Colum"+i), false);
                this.boardView.setImageTileVisible(this.viewIds.get("ivImgF4Colum"+i), false);
            }
            // Resetting currentPlayer to 0 makes the refresh below rewrite all four scores and set
            // the highlight afresh.
            this.currentPlayer = 0;
            this.refreshPlayerScores();
            this.refreshCards();
        }
        catch(Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":MostrarElemGame", Log.getStackTraceString(ex));
        }
    }


    //Muestro la caja de dialogo de seleccion de numero de cartas
    final void showCardCountDialog(){
        // Offers grid sizes as list rows and stores the chosen column count in selectedColumns;
        // the layout changes only at the next play tap.
        try{
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_selecnumcartasgames, (ViewGroup) activity.findViewById(R.id.DialogSelecNumCartasGame));
            ImageView imageButton = (ImageView) layout.findViewById(R.id.BtIV_DialogCerrar);
            try{
                //cargo el spinner con la cantidade de cartas por jugar
                StringList valores = new StringList();
                // Builds seven rows, "4x4" through "4x10", where the second number is the column
                // count.
                for(int i = 4; i<=10; i++){
                    valores.addElement("4"+"x"+i);
                }
                ListView listView = (ListView) layout.findViewById(R.id.DialogSelecNumCartasGame_SelecNumCartas);
                listView.setAdapter(new ListAdapter(activity, valores));
                listView.setSelection(0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            if(dialog!=null){
                                dialog.dismiss();
                                dialog = null;
                            }
                            // The row position maps to a column count by adding 4: position 0
                            // gives 4 columns and position 6 gives 10.
                            selectedColumns = 4+position;
                        }
                        catch(Exception ex){
                            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecNumCartasJuego->spinner.setOnItemClickListener",Log.getStackTraceString(ex));
                        }
                    }
                });
            }
            catch (Exception ex){
                app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecNumCartasJuego 1",Log.getStackTraceString(ex));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(layout);
            // Any dialog still open is dismissed before this one takes the field.
            if(dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // The close button dismisses the dialog and leaves selectedColumns unchanged.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view)
                {
                    if(dialog!=null){
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }
        catch (Exception ex){
            app.log.ErrorLogger.logSendError("Error_"+"MemoryGame"+":DialogSelecNumCartasJuego",Log.getStackTraceString(ex));
        }
    }

}
