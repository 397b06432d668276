/*
 * Checks MemoryBoard's rules under Robolectric. Each test builds a board and deals it with
 * startGame. It then reads cells through getValue, getState and getChanged, over rows 1 to 4 and
 * the dealt number of columns. Fields such as scorePlayer2 and state1 are written directly to set
 * up a position before a call.
 */
package theteacher.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The board's rules: dealing pairs, matching, hiding, finishing and the bounds it keeps. */
@RunWith(RobolectricTestRunner.class)
public class MemoryBoardTest {

    @Test
    public void startGameDealsEachValueTwiceAndClearsTheScores() {
        // A board built for fewer cards grows to the game asked for.
        MemoryBoard board = new MemoryBoard(4);
        board.scorePlayer2 = 5;
        board.startGame(2, 6);
        assertEquals(6, board.cardCount);
        assertEquals(2, board.playerCount);
        assertEquals(1, board.playerTurn);
        assertEquals(0, board.scorePlayer2);
        Map<Integer, Integer> counts = new HashMap<>();
        // Rows run 1 to 4 and columns run 0 to cardCount minus 1, so 6 columns give 24 cells and
        // 12 values, each seen twice.
        for (int row = 1; row <= 4; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals(0, board.getState(row, col));
                counts.merge(board.getValue(row, col), 1, Integer::sum);
            }
        }
        assertEquals(12, counts.size());
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            assertTrue(e.getKey() >= 1 && e.getKey() <= 12);
            assertEquals(2, (int) e.getValue());
        }
    }

    @Test
    public void outOfRangeSettingsFallBackToOnePlayerAndFourColumns() {
        MemoryBoard board = new MemoryBoard(10);
        board.startGame(5, 11);
        assertEquals(1, board.playerCount);
        assertEquals(4, board.cardCount);
        board.startGame(0, 3);
        assertEquals(1, board.playerCount);
        assertEquals(4, board.cardCount);
        // Outside the board each accessor answers its own code.
        assertEquals(-1234, board.getValue(0, 0));
        assertEquals(-2, board.getValue(2, 10));
        assertEquals(-14, board.getState(4, -1));
        assertFalse(board.getChanged(5, 0));
    }

    @Test
    public void pairsMatchFinishTheGameAndOnlyFaceUpCardsTurnBack() {
        MemoryBoard board = new MemoryBoard(4);
        board.startGame(1, 4);
        int[][] cells = new int[16][];
        int n = 0;
        for (int row = 1; row <= 4; row++) {
            for (int col = 0; col < 4; col++) {
                cells[n++] = new int[]{row, col};
            }
        }
        int[] a = cells[0];
        int[] other = null;
        int[] partner = null;
        // Scanning from index 1, each cell with a's value becomes partner and the first other cell
        // becomes other. Sixteen cells dealt in pairs leave a exactly one partner.
        for (int i = 1; i < 16; i++) {
            if (board.getValue(cells[i][0], cells[i][1]) == board.getValue(a[0], a[1])) {
                partner = cells[i];
            } else if (other == null) {
                other = cells[i];
            }
        }
        assertTrue(board.checkPair(a[0], a[1], partner[0], partner[1]));
        assertFalse(board.checkPair(a[0], a[1], other[0], other[1]));

        board.setState(a[0], a[1]);
        // Marks cell (1, 3) face up. restoreHiddenPanel then hides it and flags it changed, while
        // cell a, set to 2, keeps its state.
        board.state1[3] = 1;
        board.restoreHiddenPanel();
        assertEquals(2, board.getState(a[0], a[1]));
        assertEquals(0, board.getState(1, 3));
        assertTrue(board.getChanged(1, 3));
        assertFalse(board.isGameFinished());

        // The game counts as finished only after every cell has gone through setState.
        for (int[] cell : cells) {
            board.setState(cell[0], cell[1]);
        }
        assertTrue(board.isGameFinished());
    }
}
