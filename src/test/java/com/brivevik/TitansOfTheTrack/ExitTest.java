/*
 * Runs the steps host in a child JVM and checks from its printed echo that Exit stops it. Each
 * script ends with frames 1, which is echoed only if the process was still running when it got
 * there.
 */
package com.brivevik.TitansOfTheTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Exit ends the game's process, so it runs in a process of its own: the start (host.Play) at
 * mdpi, whose steps go on after the Exit tap.
 */
public class ExitTest {
    /**
     * The path to the main menu as Game.toMenu takes it, written as steps at mdpi pixel positions.
     */
    static final String TO_MENU = "frames 60\ntap 405 138\nframes 2\ntap 100 100\nframes 3\n";

    static String play(String steps) throws Exception {
        File file = File.createTempFile("exit", ".steps");
        file.deleteOnExit();
        // frames 1 goes last, after the steps under test.
        Files.write(file.toPath(), (TO_MENU + steps + "frames 1\n").getBytes(StandardCharsets.UTF_8));
        // The child uses the same java binary, class path and hosts file as this test, with merged
        // output.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-cp", System.getProperty("java.class.path"),
                "com.brivevik.TitansOfTheTrack.host.Play", "mdpi", file.getPath())
                .redirectErrorStream(true).start();
        // The output is read to its end before waiting, so a full pipe can't stall the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    @Test
    public void exitFromTheMainMenuAndFromThePauseMenuEndsTheGame() throws Exception {
        String out = play("tap 405 286\n");
        assertTrue(out, out.contains("frames 3"));
        // The trailing space matches only the echo of frames 1, not frames 10 or the other frames
        // steps in TO_MENU. A clean exit alone proves nothing, since running out of steps also
        // gives 0; the missing echo shows Exit ended the run.
        assertFalse(out, out.contains("frames 1 "));
        out = play("tap 405 34\ntap 110 167\ntap 405 181\ntap 405 181\nback\ntap 405 202\n");
        assertTrue(out, out.contains("back"));
        assertFalse(out, out.contains("frames 1 "));
    }
}
