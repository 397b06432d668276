package theteacher.memorygame;

import app.log.ErrorLogger;
import app.random.RandomPicker;

import java.util.List;

/**
 * Memory board class.
 */
public class MemoryBoard {

    // grid size (4 x 4 cards)
    int gridSize = 4;
    // values for the memory reverse visual panel
    int[] values1 = null, values2 = null, values3 = null, values4 = null;
    // states for the memory reverse visual panel. 0=Hidden  1=Open  2=Found
    int[] state1 = null, state2 = null, state3 = null, state4 = null;
    // if the memory reverse visual panel were changed
    Boolean[] changed1 = null, changed2 = null, changed3 = null, changed4 = null;

    boolean paused = false;
    // users selections
    int selectedIndex1 = -1, selectedIndex2 = -1;

    // players
    int playerCount = 1;
    // turn
    int playerTurn = 1;

    // cards pair found number
    int pairsFound = 0;
    // attempt number
    int attempts = 0;
    // errors number
    int errors = 0;
    // moves number
    int moves = 0;

    int scorePlayer1 = 0, scorePlayer2 = 0, scorePlayer3 = 0, scorePlayer4 = 0;

    /**
     * totalCards keeps the constructor size. cardCount is changed by startGame and bounds every
     * loop; startGame grows the arrays when it exceeds their length.
     */
    int totalCards, cardCount;

    /**
     * Configure the memory game class
     * @param cardNum Number of visible cards
     */
    public MemoryBoard(int cardNum) {

        // The arrays are sized only here. A negative cardNum throws at the first allocation, which
        // leaves every array null, and every later access is then caught and logged.
        try {

            totalCards = cardNum;
            cardCount = cardNum;

            try {

                // visual memory reverse array
                values1 = new int[cardCount];
                state1 = new int[cardCount];
                // Boolean entries start as null, not false, until startGame or restoreHiddenPanel
                // fills them.
                changed1 = new Boolean[cardCount];

                values2 = new int[cardCount];
                state2 = new int[cardCount];
                changed2 = new Boolean[cardCount];

                values3 = new int[cardCount];
                state3 = new int[cardCount];
                changed3 = new Boolean[cardCount];

                values4 = new int[cardCount];
                state4 = new int[cardCount];
                changed4 = new Boolean[cardCount];

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GCartasMemory:GenerarCartasMemory", android.util.Log.getStackTraceString(e));
            }

        } catch (Exception e) {
            ErrorLogger.logSendError("Error_GCartasMemory:ConfigMemoryGame", android.util.Log.getStackTraceString(e));
        }

    }

    /**
     * Get a memory reverse object value
     * @param objIdx Objects index
     * @param cardIdx Cards index
     * @return Value
     */
    public final int getValue(int objIdx, int cardIdx) {

        // -1234 means objIdx is outside 1..4. A bad cardIdx on a valid panel returns -objIdx, for
        // example -3 for panel 3.
        int ret = -1234;

        if (objIdx > 0 && objIdx <= 4) {
            try {

                if (objIdx == 1) {
                    if (cardIdx >= 0 && cardIdx < values1.length)
                        ret = values1[cardIdx];
                    else
                        ret = -1;
                } else if (objIdx == 2) {
                    if (cardIdx >= 0 && cardIdx < values2.length)
                        ret = values2[cardIdx];
                    else
                        ret = -2;
                } else if (objIdx == 3) {
                    if (cardIdx >= 0 && cardIdx < values3.length)
                        ret = values3[cardIdx];
                    else
                        ret = -3;
                } else if (objIdx == 4) {
                    if (cardIdx >= 0 && cardIdx < values4.length)
                        ret = values4[cardIdx];
                    else
                        ret = -4;
                }

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GCartasMemory:ObtValObj", android.util.Log.getStackTraceString(e));
            }
        }

        return ret;

    }

    /**
     * Hide all visual reverse cards
     */
    public final void restoreHiddenPanel() {

        try {
            // for each visual reverse object
            for (int i = 0; i < cardCount; i++) {

                // Only Open (1) cards are hidden, and Found (2) cards stay found. Each card that
                // is hidden is flagged as changed.
                if (state1[i] == 1) {
                    state1[i] = 0; // status hidden
                    changed1[i] = true; // changed status
                }
                if (state2[i] == 1) {
                    state2[i] = 0; // status hidden
                    changed2[i] = true; // changed status
                }
                if (state3[i] == 1) {
                    state3[i] = 0; // status hidden
                    changed3[i] = true; // changed status
                }
                if (state4[i] == 1) {
                    state4[i] = 0; // status hidden
                    changed4[i] = true; // changed status
                }

            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_GCartasMemory:RestaurarPanelOculto", android.util.Log.getStackTraceString(e));
        }

    }

    /**
     * Objects selection event.
     * @param objIdx Card index
     */
    public void onSelect(int objIdx) { }

    /**
     * Check if the cards pair match.
     * @param objIdx1 Object index
     * @param cardIdx1 Card index
     * @param objIdx2 Another object index
     * @param cardIdx2 Another card index
     * @return True if its correct, false otherwise
     */
    final boolean checkPair(int objIdx1, int cardIdx1, int objIdx2, int cardIdx2) {

        boolean ret = false;

        try {
            // Both positions are read through getValue, so out-of-range indices give sentinel
            // values instead of exceptions.
            ret = (getValue(objIdx1, cardIdx1) == getValue(objIdx2, cardIdx2));
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_GCartasMemory:VerifPareja", android.util.Log.getStackTraceString(e));
        }

        return ret;

    }

    /**
     * Check what state is a visual reverse object.
     * @param objIdx Object index
     * @param cardIdx Card index
     * @return State
     */
    public final int getState(int objIdx, int cardIdx) {

        // -10 means objIdx is outside 1..4. A bad cardIdx returns -10 - objIdx, for example -12
        // for panel 2.
        int ret = -10;

        if (objIdx > 0 && objIdx <= 4) {
            try {

                if (objIdx == 1) {
                    if (cardIdx >= 0 && cardIdx < state1.length)
                        ret = state1[cardIdx];
                    else
                        ret = -11;
                } else if (objIdx == 2) {
                    if (cardIdx >= 0 && cardIdx < state2.length)
                        ret = state2[cardIdx];
                    else
                        ret = -12;
                } else if (objIdx == 3) {
                    if (cardIdx >= 0 && cardIdx < state3.length)
                        ret = state3[cardIdx];
                    else
                        ret = -13;
                } else if (objIdx == 4) {
                    if (cardIdx >= 0 && cardIdx < state4.length)
                        ret = state4[cardIdx];
                    else
                        ret = -14;
                }

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GCartasMemory:ObtEstObj", android.util.Log.getStackTraceString(e));
            }
        }

        return ret;

    }

    /**
     * Check if the game is finished.
     * @return True if it is finished, false otherwise
     */
    final boolean isGameFinished() {

        boolean ret = false;

        try {
            // Every card on all four panels must be Found (2), and the first card in any other
            // state returns false at once. With cardCount 0 the loop is skipped and the result is
            // true.
            for (int i = 0; i < cardCount; i++) {
                if (state1[i] != 2)
                    return false;
                if (state2[i] != 2)
                    return false;
                if (state3[i] != 2)
                    return false;
                if (state4[i] != 2)
                    return false;
            }
            ret = true;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_GCartasMemory:VerifFinPartida", android.util.Log.getStackTraceString(e));
        }

        return ret;

    }

    /**
     * Assign a visual reverse object state.
     * @param objIdx Object index
     * @param cardIdx Card index
     */
    final void setState(int objIdx, int cardIdx) {

        // This always marks the card Found (2), and no other state can be set here. Out-of-range
        // indices are ignored.
        if (objIdx > 0 && objIdx <= 4) {
            try {

                if (objIdx == 1) {
                    if (cardIdx >= 0 && cardIdx < state1.length)
                        state1[cardIdx] = 2;
                } else if (objIdx == 2) {
                    if (cardIdx >= 0 && cardIdx < state2.length)
                        state2[cardIdx] = 2;
                } else if (objIdx == 3) {
                    if (cardIdx >= 0 && cardIdx < state3.length)
                        state3[cardIdx] = 2;
                } else if (objIdx == 4) {
                    if (cardIdx >= 0 && cardIdx < state4.length)
                        state4[cardIdx] = 2;
                }

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GenCalSumayResta:AsigEstObj", android.util.Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Check if a visual reverse object were changed.
     * @param objIdx Object index
     * @param cardIdx Card index
     * @return Changed
     */
    public final boolean getChanged(int objIdx, int cardIdx) {

        if (objIdx > 0 && objIdx <= 4) {
            try {

                if (objIdx == 1) {
                    // Returning a null entry unboxes it and throws. The catch logs the error and
                    // the method falls through to false.
                    if (cardIdx >= 0 && cardIdx < changed1.length)
                        return changed1[cardIdx];
                } else if (objIdx == 2) {
                    if (cardIdx >= 0 && cardIdx < changed2.length)
                        return changed2[cardIdx];
                } else if (objIdx == 3) {
                    if (cardIdx >= 0 && cardIdx < changed3.length)
                        return changed3[cardIdx];
                } else if (objIdx == 4) {
                    if (cardIdx >= 0 && cardIdx < changed4.length)
                        return changed4[cardIdx];
                }

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GCartasMemory:ObtInfoCambObjeto", android.util.Log.getStackTraceString(e));
            }
        }

        return false;

    }

    /**
     * Assign a visual reverse object changed status info.
     * @param objIdx Object index
     * @param cardIdx Card index
     */
    public final void clearChanged(int objIdx, int cardIdx) {

        // Out-of-range indices are ignored without logging.
        if (objIdx > 0 && objIdx <= 4) {
            try {

                if (objIdx == 1) {
                    if (cardIdx >= 0 && cardIdx < changed1.length)
                        changed1[cardIdx] = false;
                } else if (objIdx == 2) {
                    if (cardIdx >= 0 && cardIdx < changed2.length)
                        changed2[cardIdx] = false;
                } else if (objIdx == 3) {
                    if (cardIdx >= 0 && cardIdx < changed3.length)
                        changed3[cardIdx] = false;
                } else if (objIdx == 4) {
                    if (cardIdx >= 0 && cardIdx < changed4.length)
                        changed4[cardIdx] = false;
                }

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GCartasMemory:AsigInfoCambObjeto", android.util.Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Start the memory game.
     * @param players Number of players
     * @param cardNum Number of cards
     */
    public final void startGame(int players, int cardNum) {

        try {

            playerTurn = 1;

            pairsFound = 0;
            attempts = 0;

            errors = 0;
            moves = 0;

            scorePlayer1 = 0;
            scorePlayer2 = 0;
            scorePlayer3 = 0;
            scorePlayer4 = 0;

            // asignar el número de jugadores

            if (players > 0 && players <= 4)

                playerCount = players;

            else

                playerCount = 1;

            // cardCount is kept within 4..10 and falls back to 4. The arrays grow when it is above
            // their size, so every card of the new game has a slot.
            if (cardNum >= 4 && cardNum <= 10)

                cardCount = cardNum;

            else

                cardCount = 4;

            if (cardCount > values1.length) {
                values1 = new int[cardCount];
                state1 = new int[cardCount];
                changed1 = new Boolean[cardCount];
                values2 = new int[cardCount];
                state2 = new int[cardCount];
                changed2 = new Boolean[cardCount];
                values3 = new int[cardCount];
                state3 = new int[cardCount];
                changed3 = new Boolean[cardCount];
                values4 = new int[cardCount];
                state4 = new int[cardCount];
                changed4 = new Boolean[cardCount];
            }

            // poner el panel reverso en su estado primitivo

            restoreHiddenPanel();

            // generar valores aleatorios para las cartas

            try {

                // gridSize 4 always makes totalCount even. For example, cardCount 5 gives
                // totalCount 20 and pairCount 10.
                int pairCount = (gridSize * cardCount) / 2, totalCount = (gridSize * cardCount), pairValue1, pairValue2;

                int objectIdx = 0, count = 0, pairIdx = 0;

                List<Integer> pairs1 = RandomPicker.pickRandom(pairCount, pairCount), pairs2 = RandomPicker.pickRandom(pairCount, pairCount);

                // generamos valores aleatorios para cada objeto repitiendo dichos valores

                for (int j = 0; j < totalCount; j++) {

                    // Even j reads pairs1 and odd j reads pairs2 at the same pairIdx, which
                    // advances only after the odd read. pairIdx ends at pairCount, so each list
                    // must hold at least pairCount entries.
                    if (j%2 == 0) {

                        pairValue1 = pairs1.get(pairIdx);

                        if (objectIdx == 0)
                            values1[count] = pairValue1;
                        else if (objectIdx == 1)
                            values2[count] = pairValue1;
                        else if (objectIdx == 2)
                            values3[count] = pairValue1;
                        else if (objectIdx == 3)
                            values4[count] = pairValue1;

                    } else {

                        pairValue2 = pairs2.get(pairIdx);

                        if (objectIdx == 0)
                            values1[count] = pairValue2;
                        else if (objectIdx == 1)
                            values2[count] = pairValue2;
                        else if (objectIdx == 2)
                            values3[count] = pairValue2;
                        else if (objectIdx == 3)
                            values4[count] = pairValue2;

                        pairIdx++;

                    }

                    // Cards fill one panel before the next. With cardCount 5, j 0..4 go to
                    // values1, 5..9 to values2, and 15..19 to values4.
                    count++;
                    if (count >= cardCount) {
                        count = 0;
                        objectIdx++;
                    }

                }

                // inicializamos los estados de los objetos y si cambiaron

                for (int i = 0; i < cardCount; i++) {

                    // Every card is reset to Hidden with no pending change, which overrides the
                    // flags restoreHiddenPanel has just set.
                    state1[i] = 0; // estado oculto
                    state2[i] = 0;
                    state3[i] = 0;
                    state4[i] = 0;

                    changed1[i] = false;
                    changed2[i] = false;
                    changed3[i] = false;
                    changed4[i] = false;

                }

            } catch (Exception e) {
                ErrorLogger.logSendError("Error_GCartasMemory:GenerarValorCartasAleatorios", android.util.Log.getStackTraceString(e));
            }

        } catch (Exception e) {
            ErrorLogger.logSendError("Error_GCartasMemory:IniPartida", android.util.Log.getStackTraceString(e));
        }

    }

}
