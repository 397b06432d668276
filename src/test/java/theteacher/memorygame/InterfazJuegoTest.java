/*
 * Drives InterfazJuego through its Robolectric lifecycle with GameHarness and checks each feature
 * by clicking real views. Board tiles are found through the engine's name-to-child-index maps, and
 * dialogs through the most recently shown one. Before each test the sample content is laid again
 * and the ad configuration parsed again, because tests change both. Work on the game's own threads
 * and delayed messages is awaited with GameHarness.runUntil, which idles the main looper and polls
 * a condition. Settings live in the app database and the static InterfazJuego.appManager; restart
 * builds a new activity so a test can check what a new start reads back.
 */
package theteacher.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ads.AdManager;
import app.image.DatabaseWrapper;
import app.language.LanguageManager;

import audio.AudioPlayer;
import audio.SoundEffectPlayer;

import memory.board.ImageTile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The jobs of the game, each through InterfazJuego as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class InterfazJuegoTest {
    /**
     * The activity under test; each test sets it before calling tile, text, shows or pairs, which
     * all read its engine and board.
     */
    private InterfazJuego activity;

    /**
     * Runs before every test: layContent replaces the content folder, and parseConfig restores the
     * ad manager's static settings, which tests change through parseConfig and setAdMode.
     */
    @Before
    public void content() throws Exception {
        GameHarness.layContent();
        AdManager.parseConfig("[2:30:300];[50:50::::0:0];[0,0,0,0,0,0,0]");
    }

    /**
     * viewIds maps a tile name to its child index in the board layout; an unknown name unboxes
     * null and throws NullPointerException.
     */
    private View tile(String name) {
        return ((ViewGroup) activity.findViewById(R.id.RLVentJuego)).getChildAt(activity.gameEngine.viewIds.get(name));
    }

    /**
     * The text tiles are the board's last five children, and textViewIds holds each one's offset
     * among them; with 54 children, an offset of 2 reads child 54 - 5 + 2 = 51.
     */
    private TextView text(String name) {
        ViewGroup board = activity.findViewById(R.id.RLVentJuego);
        return (TextView) board.getChildAt(board.getChildCount() - 5 + activity.gameEngine.textViewIds.get(name));
    }

    /**
     * Card tiles are named by row (1 to 4) and column (from 0), so row 2, column 3 is
     * ivImgF2Colum3.
     */
    private void clickCard(int row, int col) {
        tile("ivImgF" + row + "Colum" + col).performClick();
    }

    /** Whether the card's tile shows the image decoded from the content file the engine knows under the key. */
    private boolean shows(int row, int col, String key) {
        // Bitmap.sameAs compares size, config and every pixel, so this checks the picture itself;
        // a tile showing anything but a BitmapDrawable gives false.
        Bitmap file = BitmapFactory.decodeFile(activity.gameEngine.resources.getImage(key));
        Drawable shown = ((ImageView) tile("ivImgF" + row + "Colum" + col)).getDrawable();
        return shown instanceof BitmapDrawable && file.sameAs(((BitmapDrawable) shown).getBitmap());
    }

    /**
     * Only the most recently created dialog is examined, and only while it shows. A view id from
     * an older dialog still on screen gives null, which is why the update test searches all shown
     * dialogs.
     */
    private static View latest(int rootId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(rootId) : null;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * string; contentEquals compares characters, so styled text matches as well.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view n times, 40 ms apart, as one quick series. */
    private static void tap(View view, int n) throws InterruptedException {
        // performClick runs the listener at once; the sleeps are real time and the main looper is
        // not idled between taps, so three taps span about 80 ms.
        for (int i = 0; i < n; i++) {
            view.performClick();
            Thread.sleep(40);
        }
    }

    /**
     * Keeps the first space-separated word of each message logged under the FirebaseAnalytics tag;
     * an entry such as Pul_IrGooglePlay:3 carries its value after a colon with no space, so it
     * stays whole.
     */
    private static List<String> analyticsEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    /** Returns the two cells of each pair on the dealt board, in order. */
    private List<int[]> pairs() {
        MemoryBoard board = activity.gameEngine.cardBoard;
        List<int[]> cells = new ArrayList<>();
        // Cells are listed row by row over rows 1 to 4 and the dealt columns, so a 4-column board
        // gives 16 cells and 8 pairs.
        for (int row = 1; row <= 4; row++) {
            for (int col = 0; col < board.cardCount; col++) {
                cells.add(new int[]{row, col});
            }
        }
        List<int[]> pairs = new ArrayList<>();
        // Greedy matching: the first remaining cell is paired with the first later cell of the
        // same value, and both are removed; a cell with no partner is dropped unpaired. Each
        // result is {row1, col1, row2, col2}, ordered by where its first cell lies.
        while (!cells.isEmpty()) {
            int[] a = cells.remove(0);
            for (int i = 0; i < cells.size(); i++) {
                int[] b = cells.get(i);
                if (board.getValue(a[0], a[1]) == board.getValue(b[0], b[1])) {
                    cells.remove(i);
                    pairs.add(new int[]{a[0], a[1], b[0], b[1]});
                    break;
                }
            }
        }
        return pairs;
    }

    /**
     * Tears the old activity down fully before startToMenu lays the content again and launches a
     * new one; launch clears the static appManager, so the new start reads the settings stored in
     * the database.
     */
    private ActivityController<InterfazJuego> restart(ActivityController<InterfazJuego> old) throws Exception {
        old.pause().stop().destroy();
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        return controller;
    }

    @Test
    public void startAsksForStorageLoadsWithItsDialogAndBuildsTheMenuOnTheBoard() {
        // launch stops at the permission request: the engine is not built yet, but the AppManager
        // already has its database ready and the default sound level 75.
        ActivityController<InterfazJuego> controller = GameHarness.launch();
        activity = controller.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.gameEngine);
        assertTrue(InterfazJuego.appManager.dbReady);
        assertEquals("75", InterfazJuego.appManager.configStore.getValue("VolSonido"));

        // Granting shows the element-loading dialog at once; it closes only when loading has ended
        // and the menu is built.
        GameHarness.answer(controller, true);
        assertTrue(activity.elemDescDialogShowing);
        assertNotNull(latest(R.id.DialogInfoEspDescElem));
        GameHarness.runUntil(() -> GameHarness.menuReady(activity));
        assertFalse(activity.elemDescDialogShowing);

        ViewGroup board = activity.findViewById(R.id.RLVentJuego);
        // 9 menu tiles and 4 x 10 cards, then the language name and four score tiles.
        assertEquals(49 + 5, board.getChildCount());
        assertTrue(board.getChildAt(0) instanceof ImageTile);
        assertEquals(View.VISIBLE, tile("ivImgPlaySig").getVisibility());
        // Card tiles exist for the largest 4 x 10 board but stay hidden on the menu.
        assertEquals(View.INVISIBLE, tile("ivImgF1Colum0").getVisibility());
        assertEquals("Numbers", text("tvIdiomaAct").getText().toString());
    }

    @Test
    public void withoutNetworkTheNoNetworkDialogWaitsAndItsCloseTriesAgain() {
        // Mobile and Wi-Fi are both reported disconnected, so after the grant the game shows its
        // no-network dialog instead of building the engine.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        activity = GameHarness.start().get();
        View noNet = latest(R.id.DialogInfoNoNet);
        assertNotNull(noNet);
        assertNull(activity.gameEngine);

        // Only Wi-Fi comes back; closing the dialog checks again, and this time the start goes on
        // to the menu.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        noNet.findViewById(R.id.BtIV_DialogCerrar).performClick();
        assertTrue(GameHarness.runUntil(() -> activity.gameEngine != null && activity.gameEngine.menuBuilt));
    }

    @Test
    public void aRefusedPermissionIsExplainedAndAskedAgain() {
        ActivityController<InterfazJuego> controller = GameHarness.launch();
        activity = controller.get();
        // A denial shows the explanation dialog and leaves the engine unbuilt; answering again
        // with a grant, as a second request would be answered, lets the start complete.
        GameHarness.answer(controller, false);
        assertNotNull(latest(R.id.DialogInfoUsuNoPermisos));
        assertNull(activity.gameEngine);
        GameHarness.answer(controller, true);
        assertTrue(GameHarness.runUntil(() -> activity.gameEngine != null && activity.gameEngine.menuBuilt));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playTurnsPairsScoresHidesMissesAndReturnsToTheMenuWhenAllAreFound() throws Exception {
        activity = GameHarness.startToMenu().get();
        // The hit and miss sounds wait for their own samples; here the samples fail to load.
        SoundEffectPlayer sounds = activity.gameEngine.soundPlayer;
        // The SoundPool and its load listener are read by reflection so the test can report sample
        // loads itself; playedSounds records each play the shadow pool receives.
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        SoundPool.OnLoadCompleteListener loads = ReflectionHelpers.getField(shadowOf(pool), "listener");
        List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        int sample = ReflectionHelpers.<Map<String, Integer>>getField(sounds, "soundIds").get("SonidoFallo");
        // SoundPool reports success as status 0, so status 1 marks the miss sample's load as
        // failed; the hit sample is never reported at all.
        loads.onLoadComplete(pool, sample, 1);
        // Play starts a game with the default four columns: the play tile hides and only columns 0
        // to 3 of the card tiles show.
        tile("ivImgPlaySig").performClick();
        MemoryBoard board = activity.gameEngine.cardBoard;
        assertEquals(4, board.cardCount);
        assertEquals(View.INVISIBLE, tile("ivImgPlaySig").getVisibility());
        assertEquals(View.VISIBLE, tile("ivImgF4Colum3").getVisibility());
        assertEquals(View.INVISIBLE, tile("ivImgF1Colum4").getVisibility());

        List<int[]> pairs = pairs();
        assertEquals(8, pairs.size());
        int[] first = pairs.get(0);
        // A face-down card shows its row's back image CartaIncog<row>; a turned card (state 1)
        // shows img%02d of its value minus one, so value 3 shows img02.
        assertTrue(shows(first[0], first[1], "CartaIncog" + first[0]));
        clickCard(first[0], first[1]);
        assertEquals(1, board.getState(first[0], first[1]));
        assertTrue(shows(first[0], first[1], String.format("img%02d", board.getValue(first[0], first[1]) - 1)));
        clickCard(first[2], first[3]);
        // Turning the partner makes a hit: both cells move to state 2, and the single player's
        // score and score tile go to 1.
        assertEquals(2, board.getState(first[0], first[1]));
        assertEquals(2, board.getState(first[2], first[3]));
        assertEquals(1, board.scorePlayer1);
        assertEquals("1", text("tvJugador1").getText().toString());

        // A miss shows both cards, blocks the board, and turns them back after 650 ms.
        int[] a = pairs.get(1);
        int[] b = pairs.get(2);
        clickCard(a[0], a[1]);
        clickCard(b[0], b[1]);
        // The second card of a miss leaves the board blocked; a click on b's partner during the
        // block changes nothing.
        assertTrue(activity.gameEngine.blocked);
        assertEquals(1, board.getState(b[0], b[1]));
        clickCard(b[2], b[3]);
        assertEquals(0, board.getState(b[2], b[3]));
        // When the block ends, both cards are back at state 0 and the miss has scored nothing.
        assertTrue(GameHarness.runUntil(() -> !activity.gameEngine.blocked));
        assertEquals(0, board.getState(a[0], a[1]));
        assertEquals(0, board.getState(b[0], b[1]));
        assertEquals(1, board.scorePlayer1);

        // Pair 0 is already found, so matching pairs 1 to 7 finishes the board with all 8 pairs
        // for player 1.
        for (int[] p : pairs.subList(1, pairs.size())) {
            clickCard(p[0], p[1]);
            clickCard(p[2], p[3]);
        }
        assertTrue(board.isGameFinished());
        assertEquals(8, board.scorePlayer1);
        // At the end the play tile stays hidden at first and returns only after a delay, with the
        // cards hidden again for the menu.
        assertEquals(View.INVISIBLE, tile("ivImgPlaySig").getVisibility());
        assertTrue(GameHarness.runUntil(() -> tile("ivImgPlaySig").getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, tile("ivImgF1Colum0").getVisibility());
        // No sound has played, because the miss sample failed and the hit sample was never
        // reported; marking the miss sample as loaded lets the next autoPlay of it go through.
        assertEquals(0, played.size());
        loads.onLoadComplete(pool, sample, 0);
        sounds.autoPlay("SonidoFallo");
        assertTrue(GameHarness.runUntil(() -> played.size() == 1));
    }

    @Test
    public void playersDialogSetsScoreTilesTurnOrderAndTheHighlightedPlayer() throws Exception {
        activity = GameHarness.startToMenu().get();
        // The count starts at 1. Four + presses from 1 stop at 4, and four - presses stop at 1, so
        // both ends are limits; one more + sets two players before closing, and closing clears the
        // engine's dialog reference.
        tile("ivImgSelecNumJugadores").performClick();
        View dialog = latest(R.id.DialogSelecNumJugadores);
        TextView count = dialog.findViewById(R.id.DialogSelecNumJugadores_NumJugadores);
        assertEquals("1", count.getText().toString());
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.DialogSelecNumJugadores_Mas).performClick();
        }
        assertEquals("4", count.getText().toString());
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.DialogSelecNumJugadores_Menos).performClick();
        }
        assertEquals("1", count.getText().toString());
        dialog.findViewById(R.id.DialogSelecNumJugadores_Mas).performClick();
        dialog.findViewById(R.id.BtIV_DialogCerrar).performClick();
        assertNull(activity.gameEngine.dialog);

        // With two players the second score tile shows and the third stays hidden; player 1's tile
        // has the highlight of the player to move.
        tile("ivImgPlaySig").performClick();
        assertEquals(View.VISIBLE, text("tvJugador2").getVisibility());
        assertEquals(View.INVISIBLE, text("tvJugador3").getVisibility());
        assertEquals(R.drawable.img_fondo_azulintenso, shadowOf(text("tvJugador1").getBackground()).getCreatedFromResId());

        List<int[]> pairs = pairs();
        int[] a = pairs.get(0);
        int[] b = pairs.get(1);
        // A miss passes the turn to player 2: player 1's tile turns light and player 2's takes the
        // highlight.
        clickCard(a[0], a[1]);
        clickCard(b[0], b[1]);
        assertEquals(2, activity.gameEngine.cardBoard.playerTurn);
        assertEquals(R.drawable.img_fondo_azulclaro, shadowOf(text("tvJugador1").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.img_fondo_verdeintenso, shadowOf(text("tvJugador2").getBackground()).getCreatedFromResId());
        // After the block, a's cards are face down again, so player 2 can turn both and take the
        // pair.
        GameHarness.runUntil(() -> !activity.gameEngine.blocked);
        clickCard(a[0], a[1]);
        clickCard(a[2], a[3]);
        assertEquals(1, activity.gameEngine.cardBoard.scorePlayer2);
        assertEquals("1", text("tvJugador2").getText().toString());
        assertEquals("0", text("tvJugador1").getText().toString());
    }

    @Test
    public void cardsDialogChoosesTheColumnsOfTheNextGame() throws Exception {
        activity = GameHarness.startToMenu().get();
        // The list offers seven sizes from 4x4 to 4x10, one column more per entry, so entry 2 is
        // 4x6 and sets six columns for the next game.
        tile("ivImgSelecNumCartas").performClick();
        ListView list = latest(R.id.DialogSelecNumCartasGame).findViewById(R.id.DialogSelecNumCartasGame_SelecNumCartas);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("4x4", list.getAdapter().getItem(0));
        assertEquals("4x10", list.getAdapter().getItem(6));
        shadowOf(list).performItemClick(2);
        assertEquals(6, activity.gameEngine.selectedColumns);
        // The new game deals six columns: column 5 of row 4 shows, while column 6 stays hidden.
        tile("ivImgPlaySig").performClick();
        assertEquals(6, activity.gameEngine.cardBoard.cardCount);
        assertEquals(View.VISIBLE, tile("ivImgF4Colum5").getVisibility());
        assertEquals(View.INVISIBLE, tile("ivImgF1Colum6").getVisibility());
    }

    @Test
    public void languageDialogListsTheSetsAndAPickReloadsTheCards() throws Exception {
        activity = GameHarness.startToMenu().get();
        // The list holds the two content sets; picking Letters shows the loading dialog while that
        // set's elements load.
        tile("ivImgSelecIdio").performClick();
        ListView list = latest(R.id.DialogSelecIdioGame).findViewById(R.id.DialogSelecIdioGame_SelecIdioma);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Letters", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertTrue(activity.elemDescDialogShowing);
        // Done once the language tile reads Letters and the loading dialog has closed; image keys
        // then resolve in the let folder, and the pick is logged with the set's folder name.
        assertTrue(GameHarness.runUntil(() -> "Letters".contentEquals(text("tvIdiomaAct").getText())
                && !activity.elemDescDialogShowing));
        assertTrue(activity.gameEngine.resources.getImage("img00").endsWith("/let/Img/img00_let.png"));
        assertTrue(analyticsEvents().contains("Pul_CambIdioGame_Opc:let"));
    }

    @Test
    public void soundDialogTurnsOffAndOnSetsTheLevelOnReleaseAndSavesIt() throws Exception {
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        // Turning sound off stores -1 at once and hides the level controls; turning it on again
        // brings back the previous level, 75.
        tile("ivImgBtVolAudio").performClick();
        View dialog = latest(R.id.DialogConfigVolAudio);
        View toggle = dialog.findViewById(R.id.DialogConfigApp_BtIvActVoz);
        toggle.performClick();
        assertEquals(-1, activity.soundVolume);
        assertEquals(View.GONE, dialog.findViewById(R.id.DialogConfigApp_LLControlVolVoz).getVisibility());
        assertEquals("-1", InterfazJuego.appManager.configStore.getValue("VolSonido"));
        toggle.performClick();
        assertEquals(75, activity.soundVolume);

        // Moving the slider only updates the percentage label; the level is saved when tracking
        // stops, so the stored value stays 75 until then.
        SeekBar slider = dialog.findViewById(R.id.DialogConfigApp_SBVolVoz);
        slider.setProgress(40);
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.DialogConfigApp_TvVolVoz)).getText().toString());
        assertEquals("75", InterfazJuego.appManager.configStore.getValue("VolSonido"));
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("40", InterfazJuego.appManager.configStore.getValue("VolSonido"));
        dialog.findViewById(R.id.BtIV_DialogCerrar).performClick();

        // The new start reads the saved level 40.
        restart(controller);
        assertEquals(40, activity.soundVolume);
    }

    @Test
    public void musicLoopsAndItsDialogStopsItSetsTheLevelAndSavesIt() throws Exception {
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        // A completion stops the player, and the loop starts it again.
        assertTrue(GameHarness.runUntil(() -> activity.gameEngine.music.player.isPlaying()));
        shadowOf(activity.gameEngine.music.player).invokeCompletionListener();
        assertFalse(activity.gameEngine.music.player.isPlaying());
        assertTrue(GameHarness.runUntil(() -> activity.gameEngine.music.player.isPlaying()));
        // After a playback error the failed player is not started again; the next play loads the track anew.
        shadowOf(activity.gameEngine.music.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // About 900 ms of real time, with the looper idled after each step, gives any restart a
        // chance to run; the player must still be stopped afterwards.
        for (int i = 0; i < 3; i++) {
            SystemClock.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.gameEngine.music.player.isPlaying());
        // playAudio with the track key loads the track again and plays it.
        activity.gameEngine.music.playAudio("MusicFondoGame");
        assertTrue(GameHarness.runUntil(() -> activity.gameEngine.music.player.isPlaying()));

        tile("ivImgBtVolMusic").performClick();
        View dialog = latest(R.id.DialogConfigVolMusic);
        // Turning music off stops the player and stores -1; turning it on again resumes play.
        dialog.findViewById(R.id.DialogConfigApp_BtIvActMusica).performClick();
        assertFalse(activity.gameEngine.music.player.isPlaying());
        assertEquals("-1", InterfazJuego.appManager.configStore.getValue("VolMusica"));
        dialog.findViewById(R.id.DialogConfigApp_BtIvActMusica).performClick();
        assertTrue(GameHarness.runUntil(() -> activity.gameEngine.music.player.isPlaying()));
        // The slider's level is saved when tracking stops, and the next start reads back 30.
        SeekBar slider = dialog.findViewById(R.id.DialogConfigApp_SBVolMusica);
        slider.setProgress(30);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        dialog.findViewById(R.id.BtIV_DialogCerrar).performClick();

        restart(controller);
        assertEquals(30, activity.musicVolume);
    }

    @Test
    public void ratingSendsGoodRatingsToTheStoreThanksTheOthersAndComesByItselfOnTheSixthStart() throws Exception {
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        // The rate button stays hidden until a star is picked; a 2-star rating only thanks the
        // user by toast and opens nothing.
        tile("ivImgBtValorarApp").performClick();
        View dialog = latest(R.id.DialogAutoPublic);
        View rate = dialog.findViewById(R.id.Bt_ValorarApp);
        assertEquals(View.GONE, rate.getVisibility());
        dialog.findViewById(R.id.Iv_ValorarEstrella2).performClick();
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        assertEquals(activity.getString(R.string.Toast_GraciasValorarApp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A 4-star rating opens the store listing and stores -1 under ValorarApp.
        dialog.findViewById(R.id.Iv_ValorarEstrella4).performClick();
        rate.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.memorygame", store.getDataString());
        assertEquals("-1", InterfazJuego.appManager.configStore.getValue("ValorarApp"));

        // The counter grows by one each start: stored 5 becomes 6 on this start, 7 on the next.
        InterfazJuego.appManager.configStore.putValue("ValorarApp", "5");
        InterfazJuego.appManager.saveConfig();
        // ShadowDialog.reset forgets earlier dialogs, so latest sees only what the restarts show:
        // the first restart shows no rating dialog, and the second shows it by itself.
        ShadowDialog.reset();
        controller = restart(controller);
        assertNull(latest(R.id.DialogAutoPublic));
        restart(controller);
        assertNotNull(latest(R.id.DialogAutoPublic));
    }

    @Test
    public void infoDialogContactsTermsInvitesAndLinksTheFourStoreListings() throws Exception {
        activity = GameHarness.startToMenu().get();
        tile("ivImgBtInfoApp").performClick();
        View info = latest(R.id.DialogInfoApp);
        // The contact entry starts a chooser whose EXTRA_INTENT is an ACTION_SEND mail to the
        // contact address.
        info.findViewById(R.id.DialogInfoApp_LLContact).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The info dialog is opened again before each link; link i opens the market listing for
        // ids[i], and the click on the fourth link is logged with index 3.
        String[] links = {"Learn to add", "Learn to subtract", "Addition and subtraction", "Memory Game"};
        String[] ids = {"learnadd", "learnsubtraction", "additionandsubtraction", "memorygame"};
        for (int i = 0; i < links.length; i++) {
            tile("ivImgBtInfoApp").performClick();
            withText(latest(R.id.DialogInfoApp), links[i]).performClick();
            assertEquals("market://details?id=com.example." + ids[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertTrue(analyticsEvents().contains("Pul_IrGooglePlay:3"));

        tile("ivImgBtInfoApp").performClick();
        // The invite entry also goes through a chooser, sharing text that begins with the
        // invitation string.
        withText(latest(R.id.DialogInfoApp), activity.getString(R.string.TvEnviarInvitacioAmigo)).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.TvInvitacioAmigo)));

        tile("ivImgBtInfoApp").performClick();
        // Opening the privacy section hides the titles list; the return button reverses that and
        // then hides itself.
        withText(latest(R.id.DialogInfoApp), "Terms of use").performClick();
        View terms = latest(R.id.DialogInfoTerminosUso);
        terms.findViewById(R.id.TvTitulosPrivacidad).performClick();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.LLPrivacidad).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.SvTitulos).getVisibility());
        terms.findViewById(R.id.BtIv_ReturnDialog).performClick();
        assertEquals(View.GONE, terms.findViewById(R.id.LLPrivacidad).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.SvTitulos).getVisibility());
        assertEquals(View.INVISIBLE, terms.findViewById(R.id.BtIv_ReturnDialog).getVisibility());
    }

    @Test
    public void labOpensOnThreeTapsAndShowsDiagnosticsOnlyWithItsKey() throws Exception {
        activity = GameHarness.startToMenu().get();
        // Three quick taps on the info text open the lab dialog; runUntil lets it open through the
        // looper.
        tile("ivImgBtInfoApp").performClick();
        tap(latest(R.id.DialogInfoApp).findViewById(R.id.Dialog_TvInfoApp), 3);
        assertTrue(GameHarness.runUntil(() -> latest(R.id.DiaInfoFlyJam) != null));
        View lab = latest(R.id.DiaInfoFlyJam);
        TextView data = lab.findViewById(R.id.DiaInfoFJ_TvDat);
        EditText key = lab.findViewById(R.id.DiaInfoFJ_EtClave);
        // With a wrong key, three taps leave the data field empty even after 500 ms and a looper
        // idle; with the right key the field fills with diagnostics, including the ad
        // configuration in the form AdManager writes.
        key.setText("wrong");
        tap(lab.findViewById(R.id.DiaInfoFJ_infoFJ), 3);
        Thread.sleep(500);
        GameHarness.runUntil(() -> true);
        assertEquals("", data.getText().toString());
        key.setText("FLYJAM_KEY_PLACEHOLDER");
        tap(lab.findViewById(R.id.DiaInfoFJ_infoFJ), 3);
        assertTrue(GameHarness.runUntil(() -> data.getText().toString().startsWith("DatDisp:")));
        assertTrue(data.getText().toString().contains("Publi:\n" + AdManager.toConfigString()));
    }

    @Test
    public void backOnceAsksAndBackTwiceExitsSavingSettingsAndAdDataAndEndingAnalytics() throws Exception {
        activity = GameHarness.startToMenu().get();
        // One back press asks through the exit dialog, and cancelling it keeps the activity
        // running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(GameHarness.runUntil(() -> latest(R.id.DialogSalir) != null));
        latest(R.id.DialogSalir).findViewById(R.id.DialogSalir_BtCancel).performClick();
        assertFalse(activity.isFinishing());
        Thread.sleep(500);

        // Values changed just before the exit must reach the database: music level 33 and a new ad
        // configuration.
        InterfazJuego.appManager.configStore.putValue("VolMusica", "33");
        AdManager.parseConfig("[3:30:300];[50:50::::0:0];[0,5,1,2,0,0,0]");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two presses 60 ms apart exit without asking, and the exit clears the static appManager.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Thread.sleep(60);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(GameHarness.runUntil(() -> activity.isFinishing()));
        assertNull(InterfazJuego.appManager);

        // A fresh DatabaseWrapper reads the stored row: column 7 holds the settings with the music
        // level between semicolons, and column 8 holds the ad configuration text. The exit also
        // logs ad impressions and the usage time.
        DatabaseWrapper db = new DatabaseWrapper(activity, "TheTeacherMemoryGame");
        Cursor row = db.queryRows("BDGestorApps_ConfigApp");
        row.moveToPosition(0);
        assertTrue(row.getString(7).contains(";33;"));
        assertEquals(AdManager.toConfigString(), row.getString(8));
        row.close();
        List<String> events = analyticsEvents();
        assertTrue(events.contains("SeguiImprePubli"));
        assertTrue(events.contains("TiempoUsoApp"));
    }

    @Test
    public void aKnownNewerVersionShowsTheUpdateDialogWhoseButtonGoesToTheStore() throws Exception {
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        assertNull(latest(R.id.DialogInfoUltAct));
        // Storing a newer last-known version in the config row makes the next start reach update
        // state 3; the dialog appears after the pause and resume that follow.
        ContentValues values = new ContentValues();
        values.put("UltVersApp", "3;1/1/2020");
        InterfazJuego.appManager.updateConfigRow(values, InterfazJuego.appManager.refVersion);

        controller = restart(controller);
        assertTrue(GameHarness.runUntil(() -> InterfazJuego.appManager.updateState == 3));
        controller.pause().resume();
        assertNotNull(latest(R.id.DialogInfoUltAct));
        // State 3 forces the update: closing brings it back, with the exit dialog.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(latest(R.id.DialogSalir));
        // The exit dialog is now the latest, so the update dialog is found among all dialogs still
        // showing; its Update button opens the store listing.
        View update = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.DialogInfoUltAct) != null) {
                update = dialog.findViewById(R.id.DialogInfoUltAct);
            }
        }
        assertNotNull(update);
        withText(update, "Update").performClick();
        assertEquals("market://details?id=com.example.memorygame", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBannerFollowsTheAdModeOnEachAdTickStopEndsTheUsageTimeAndDestroyFreesTheEngine() throws Exception {
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        // The banner starts hidden and shows after 5 s of looper time; each later ad tick within
        // 15 s applies the mode set since, with 0 hiding it and 2 showing it.
        View banner = activity.findViewById(R.id.AdPubli);
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdManager.setAdMode(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.GONE, banner.getVisibility());
        AdManager.setAdMode(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The usage-time event is logged on stop and not before.
        assertFalse(analyticsEvents().contains("TiempoUsoApp"));
        controller.pause().stop();
        assertTrue(analyticsEvents().contains("TiempoUsoApp"));

        // Destroying the screen frees the engine: its music player is released.
        MemoryGame engine = activity.gameEngine;
        AudioPlayer music = engine.music;
        // Destroying drops the engine, releases its music player and clears menuBuilt.
        controller.destroy();
        assertNull(activity.gameEngine);
        assertNull(music.player);
        assertFalse(engine.menuBuilt);
    }

    @Test
    public void theStoredAppLanguageIsAppliedAtStart() throws Exception {
        ActivityController<InterfazJuego> controller = GameHarness.startToMenu();
        activity = controller.get();
        // With no stored choice the language is auto; after storing list position 13 and
        // restarting, both the language manager and the resources' locale are French.
        assertEquals("auto", LanguageManager.getCurrentLanguage());
        // List position 13 is French (language index 27).
        InterfazJuego.appManager.configStore.putValue("Idioma", "13");
        InterfazJuego.appManager.saveConfig();
        restart(controller);
        assertEquals("fr", LanguageManager.getCurrentLanguage());
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
    }
}
