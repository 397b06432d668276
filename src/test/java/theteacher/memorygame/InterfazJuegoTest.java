package theteacher.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import memory.board.ImageTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the game, each through InterfazJuego as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class InterfazJuegoTest {

    @Test
    public void startBuildsTheMenuOnTheBoard() throws Exception {
        InterfazJuego activity = GameHarness.startToMenu();
        assertTrue(activity.gameEngine.menuBuilt);
        RelativeLayout board = activity.findViewById(R.id.RLVentJuego);
        // 9 menu tiles and 4 x 10 cards, then the language name and four score tiles.
        assertEquals(49 + 5, board.getChildCount());
        assertTrue(board.getChildAt(0) instanceof ImageTile);
        assertEquals(View.VISIBLE, board.getChildAt(activity.gameEngine.viewIds.get("ivImgPlaySig")).getVisibility());
        assertEquals(View.INVISIBLE, board.getChildAt(activity.gameEngine.viewIds.get("ivImgF1Colum0")).getVisibility());
    }
}
