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
    static final String CONTENT = "/sdcard/.jam/.SampleStudio/MemoryGame";

    /** Copies the sample content of stubs/ to the folder the game reads, replacing what is there. */
    static void layContent() throws IOException {
        Path target = Paths.get(CONTENT);
        if (Files.exists(target)) {
            try (Stream<Path> files = Files.walk(target)) {
                files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
            }
        }
        Path source = Paths.get("stubs/content/MemoryGame");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = target.resolve(source.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Starts InterfazJuego and answers its storage request the way a user granting it would. */
    static ActivityController<InterfazJuego> start() {
        // The device's player knows the background music as a two-second track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CONTENT + "/Music/musicgame.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        InterfazJuego.appManager = null;
        ActivityController<InterfazJuego> controller =
                Robolectric.buildActivity(InterfazJuego.class).create().start().resume().visible();
        InterfazJuego activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        return controller;
    }

    /** Runs the main looper, letting the game's own threads work, until done or 20 s have passed. */
    static boolean runUntil(BooleanSupplier done) {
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

    /** Starts the game and waits for its menu. */
    static InterfazJuego startToMenu() throws IOException {
        layContent();
        InterfazJuego activity = start().get();
        runUntil(() -> activity.gameEngine != null && activity.gameEngine.menuBuilt);
        return activity;
    }
}
