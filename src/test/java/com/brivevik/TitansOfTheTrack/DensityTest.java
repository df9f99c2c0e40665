/*
 * Checks each density end to end through check: the view it launches, its pixel size, the Back
 * key, and a name submitted through the dialog reaching the score server. A further test checks
 * that the 800 view's computer riders get faster than speed 15.
 */
package com.brivevik.TitansOfTheTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import scoreserver.ScoreServer;

/** Each screen density gets its own view, and the Back key and the name dialog's Ok reach it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DensityTest {
    /**
     * The expected width and height are the pixels Device.screen sets for the density.
     */
    static void check(String density, Class<?> view, int width, int height) throws Exception {
        ScoreServer.start();
        Game game = new Game(density).toMenu(true);
        assertEquals(view, game.view.getClass());
        assertEquals(width, game.activity.w);
        assertEquals(height, game.activity.h);
        // Start Game opens the rider screen (10), and Back returns to the menu (2).
        game.menu(0);
        assertEquals(10, game.i("introState"));
        game.device.back();
        assertEquals(2, game.i("introState"));
        // State 31 and the score are set directly, and the dialog is shown by hand, to reach the
        // name dialog without a race.
        game.set("introState", 31);
        game.set("score", 1234);
        game.activity.showDialog(TourdeIndiaActivity.DIALOG3);
        // The name carries the density, so each test's entry on the server can be told apart.
        game.device.type("username_edit", "Density " + density);
        game.device.type("password_edit", density + "@example.org");
        game.device.button("Ok");
        // The test waits for introState to return to 2 after Ok before asking the server for the
        // score.
        ScoreServerTest.await(() -> game.i("introState") == 2);
        assertEquals(1234, ScoreServerTest.find("Density " + density).score);
    }

    @Test
    public void lowDensityGetsThe320View() throws Exception {
        check("ldpi", IntroView320.class, 320, 240);
    }

    @Test
    public void mediumDensityGetsThe480View() throws Exception {
        check("mdpi", IntroView480.class, 480, 320);
    }

    @Test
    public void highDensityGetsThe800View() throws Exception {
        check("hdpi", IntroView800.class, 800, 480);
    }

    @Test
    public void extraHighDensityGetsThe1280View() throws Exception {
        check("xhdpi", IntroView1280.class, 1280, 720);
    }

    @Test
    public void view800ComputerRidersPassSpeed15() {
        Game game = new Game("hdpi").toMenu(true);
        game.startRace(0);
        int fastest = 0;
        for (int frame = 0; frame < 60; frame++) {
            game.device.frames(1);
            int[] speeds = (int[]) game.get("manspeed");
            // Index 0 is the player's rider, chosen by startRace(0), so only indexes 1 and up are
            // computer riders.
            for (int i = 1; i < speeds.length; i++) {
                fastest = Math.max(fastest, speeds[i]);
            }
        }
        assertTrue("fastest computer rider " + fastest, fastest > 15);
    }
}
