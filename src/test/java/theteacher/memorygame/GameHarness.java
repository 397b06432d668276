package theteacher.memorygame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the game as Android would under Robolectric: the sample content laid where MemoryGame
 * reads it, onCreate/onStart/onResume, the storage permission granted at the request, and the
 * main looper run until the engine has built its menu.
 */
final class GameHarness {
    /**
     * The absolute folder MemoryGame reads its content from. layContent writes to it directly.
     */
    static final String CONTENT = "/sdcard/.jam/.SampleStudio/MemoryGame";

    /** Copies the sample content of stubs/ to the folder the game reads, replacing what is there. */
    static void layContent() throws IOException {
        Path target = Paths.get(CONTENT);
        if (Files.exists(target)) {
            try (Stream<Path> files = Files.walk(target)) {
                // Reverse order puts each entry before its parent directory, so every directory is
                // empty when it is deleted. Failed deletes are ignored.
                files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
            }
        }
        // Relative to the working directory, so tests must run from the module root.
        Path source = Paths.get("stubs/content/MemoryGame");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // Files.walk yields each directory before its contents, so directories are created
                // before files are copied into them. The source itself maps to the target.
                Path to = target.resolve(source.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Starts a fresh InterfazJuego (a new AppManager reads the stored settings) up to its first resume. */
    static ActivityController<InterfazJuego> launch() {
        // The device's player knows the background music as a two-second track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CONTENT + "/Music/musicgame.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Clearing the static manager makes the new activity build a fresh one from stored
        // settings instead of reusing the previous test's.
        InterfazJuego.appManager = null;
        // visible() attaches the window so views get laid out and sized.
        return Robolectric.buildActivity(InterfazJuego.class).create().start().resume().visible();
    }

    /** Answers the storage request as a user would, then the activity comes back to the front. */
    static void answer(ActivityController<InterfazJuego> controller, boolean granted) {
        InterfazJuego activity = controller.get();
        if (granted) {
            // Granted before the result is delivered, so permission checks made while handling it
            // already see the grant.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The activity returns to the front as it would after the system dialog closes.
        controller.pause().resume();
        // Empties the queue of started activities so tests read only intents started after this
        // point.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request is not one of the game's own intents
        }
    }

    /** Starts InterfazJuego and grants its storage request. */
    static ActivityController<InterfazJuego> start() {
        ActivityController<InterfazJuego> controller = launch();
        answer(controller, true);
        return controller;
    }

    /** Runs the main looper, letting the game's own threads work, until done or 20 s have passed. */
    static boolean runUntil(BooleanSupplier done) {
        // A 20 s real-time limit. The 50 ms sleeps let the game's own threads progress between
        // looper runs. An interrupt is kept and ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Phase three (volumes set, loading dialog closed) has ended the loader: the menu is ready. */
    static boolean menuReady(InterfazJuego activity) {
        return activity.gameEngine != null && activity.gameEngine.menuBuilt && activity.destroyed;
    }

    /** Starts the game with the sample content and waits for its menu. */
    static ActivityController<InterfazJuego> startToMenu() throws IOException {
        layContent();
        ActivityController<InterfazJuego> controller = start();
        // The result is ignored; callers assert on the state themselves.
        runUntil(() -> menuReady(controller.get()));
        return controller;
    }
}
