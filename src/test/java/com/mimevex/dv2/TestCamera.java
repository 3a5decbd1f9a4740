package com.mimevex.dv2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the app the way it starts (MainActivity sets up GlobalParams, ImageLoader and
 * the camera SDK), makes a camera folder for the camera stand-in, and idles the main looper while the
 * stand-in's worker threads (file infos, HTTP, downloads) run.
 */
public final class TestCamera {
    public final File root;
    public final File dcim;

    private TestCamera(File root, boolean card) {
        this.root = root;
        this.dcim = new File(root, "DCIM");
        if (card) {
            dcim.mkdirs();
        }
        System.setProperty("w18dv.camera", root.getAbsolutePath());
    }

    /**
     * Starts the app as its launcher does, with no camera answering, and lets MainActivity go on to
     * the connect screen; the start it records is cleared, so a test sees only its own screen's.
     */
    public static void startApp() {
        System.clearProperty("w18dv.camera");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts the app and makes a camera in folder root, with a card when card is true. */
    public static TestCamera start(File root, boolean card) {
        startApp();
        return new TestCamera(root, card);
    }

    public TestCamera deviceJson(String json) throws IOException {
        Files.write(new File(root, "device.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** A camera file of the given size, modified at the given time (ms). */
    public File file(String name, int bytes, long modified) throws IOException {
        File file = new File(dcim, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Idles the main looper for ms of its clock, letting other threads run between steps. */
    public static void idle(long ms) {
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
            sleep();
        }
    }

    /** Idles until the condition holds; false when it still does not after ten seconds of real time. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
