package theteacher.memorygame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: runs the game to its menu and writes the screen to target/game-start.png.
 * It is not part of the test suite; run it with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameStart {
    /**
     * NATIVE graphics makes draw() produce real pixels. The qualifiers give a 360x640 dp screen at
     * xxhdpi, three pixels per dp, so 1080x1920 px.
     */
    @Test
    public void start() throws Exception {
        InterfazJuego activity = GameHarness.startToMenu().get();
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from its layout, so the activity must already be visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory. If target/ is missing, FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target/game-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Menu built: " + activity.gameEngine.menuBuilt + "; screen: " + png);
    }
}
