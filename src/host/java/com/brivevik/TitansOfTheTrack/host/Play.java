/*
 * Runs a steps file against the game from the command line. main passes the density and the file
 * path through system properties to a JUnit run of Game. Game's one test starts the score server,
 * launches a Device and hands each line to Device.step. The exit code is 0 when the run passed and
 * 1 when it failed, and each failure's trace is printed first.
 */
package com.brivevik.TitansOfTheTrack.host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import scoreserver.ScoreServer;

/**
 * The start: runs the game under Robolectric at a density, with the score server stand-in,
 * and carries out the steps of a file, one a line (see README.md); a line that starts with a
 * density is carried out at that density alone.
 * Usage: Play DENSITY STEPS_FILE
 */
public class Play {
    /**
     * The prefixes that limit a step to one density; Device.screen accepts the same four.
     */
    static final List<String> DENSITIES = List.of("ldpi", "mdpi", "hdpi", "xhdpi");

    public static void main(String[] args) {
        // JUnitCore builds the test class itself, so the arguments can only reach it as
        // properties.
        System.setProperty("game.density", args[0]);
        System.setProperty("game.steps", args[1]);
        // Runs Game's test to its end; its steps drive the game, and Device.step echoes each one
        // as it completes.
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The game's Exit ends the process itself with 0; running out of steps ends it here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Game {
        @Test
        public void play() throws Exception {
            ScoreServer.start();
            Device device = Device.launch(System.getProperty("game.density"), System.out);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("game.steps")))) {
                // Split in two, so a density prefix comes off and the step stays whole.
                String[] words = line.trim().split("\\s+", 2);
                // Blank lines, and lines whose first word starts with #, are skipped.
                if (line.isBlank() || words[0].startsWith("#")) {
                    continue;
                }
                // A step that starts with a density is for that density alone.
                if (DENSITIES.contains(words[0])) {
                    // "hdpi tap 400 200" taps only in an hdpi run and is skipped at the other
                    // densities.
                    if (words[0].equals(System.getProperty("game.density"))) {
                        device.step(words[1]);
                    }
                } else {
                    device.step(line);
                }
            }
        }
    }
}
