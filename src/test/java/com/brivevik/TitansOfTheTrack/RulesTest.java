/*
 * Tests the game's rules directly, mostly at every density, since each view keeps its own copy.
 * Private methods are called through call, after their fields have been set through Game. Several
 * Games are launched in one test, so preferences are cleared or set at the top of each loop pass;
 * otherwise the earlier pass's saves would remain.
 */
package com.brivevik.TitansOfTheTrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the jobs rest on, in each view's own copy of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi"};

    static void call(Game game, String method) throws Exception {
        // Only no-argument methods declared on the view's own class can be called.
        Method m = game.view.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(game.view);
    }

    @Test
    public void formatSplitsAtBarsSkippingEmptyParts() {
        TourdeIndiaActivity activity = new Game("mdpi").activity;
        // Empty parts from doubled, leading or trailing bars are dropped, and an empty string
        // gives no parts.
        assertArrayEquals(new String[] {"a", "b"}, activity.format("a||b|"));
        assertArrayEquals(new String[] {"0", "0", "0", "0", "0"}, activity.format("0|0|0|0|0"));
        assertArrayEquals(new String[] {"x"}, activity.format("|x"));
        assertArrayEquals(new String[0], activity.format(""));
    }

    @Test
    public void rectEdgesAreOutside() {
        // Only points strictly inside count: a point on any edge, at 0 or 10, is outside.
        assertTrue(Rect.isPointInRect(5, 5, 0, 0, 10, 10));
        assertFalse(Rect.isPointInRect(0, 5, 0, 0, 10, 10));
        assertFalse(Rect.isPointInRect(10, 5, 0, 0, 10, 10));
        assertFalse(Rect.isPointInRect(5, 0, 0, 0, 10, 10));
        assertFalse(Rect.isPointInRect(5, 10, 0, 0, 10, 10));
    }

    @Test
    public void checktopscoreSortsABetterScoreInAndSavesOnlyThen() throws Exception {
        for (String density : DENSITIES) {
            JobsTest.saved().edit().clear().commit();
            Game game = new Game(density);
            game.activity.topscore1 = new String[] {"500", "400", "300", "200", "100"};
            // 100 only ties the last entry, so nothing changes and nothing is saved.
            game.set("score", 100);
            call(game, "checktopscore");
            assertFalse(density, JobsTest.saved().contains("top5score"));
            game.activity.pastlevel = 2;
            // 350 falls between 400 and 300, so it goes in third and the 100 drops off; the level
            // is saved along with it.
            game.set("score", 350);
            call(game, "checktopscore");
            assertEquals(density, 2, JobsTest.saved().getInt("pastlevel", 0));
            assertArrayEquals(density, new String[] {"500", "400", "350", "300", "200"}, game.activity.topscore1);
            assertEquals(density, "500|400|350|300|200", JobsTest.saved().getString("top5score", ""));
        }
    }

    /** Energy per frame at the top speed of each band a view has. */
    @Test
    public void energyDrainsFasterInFasterBands() throws Exception {
        // For each density, the top speed of each of the four bands and the energy one frame costs
        // at it: the speed times 1, 1.5, 2 and 3, so hdpi's 45 costs 90.
        int[][] bands = {{10, 20, 30, 40}, {10, 20, 30, 40}, {15, 30, 45, 60}, {30, 60, 90, 120}};
        int[][] drains = {{10, 30, 60, 120}, {10, 30, 60, 120}, {15, 45, 90, 180}, {30, 90, 180, 360}};
        for (int d = 0; d < DENSITIES.length; d++) {
            Game game = new Game(DENSITIES[d]);
            for (int b = 0; b < 4; b++) {
                ((int[]) game.get("manspeed"))[0] = bands[d][b];
                // Each call starts from gametime 1 and 1000 energy, so the drop is exactly one
                // frame's cost.
                game.set("gametime", 1);
                game.set("myenergy", 1000);
                call(game, "mainlogic");
                assertEquals(DENSITIES[d] + " speed " + bands[d][b], 1000 - drains[d][b], game.i("myenergy"));
            }
            // With only 10 left at the top band's cost, energy runs out, giving popup 3 and a
            // score of 0.
            game.set("myenergy", 10);
            call(game, "mainlogic");
            assertEquals(3, game.i("showbox"));
            assertEquals(0, game.i("score"));
        }
    }

    @Test
    public void checkpointsRefillEnergyAndTheFifthEndsWithScoreLessTheTime() {
        for (String density : DENSITIES) {
            Game game = new Game(density).toMenu(true);
            game.startRace(0);
            int chpw = game.i("chpw");
            // Reaching the first checkpoint's distance with energy 5 raises popup 1 and refills
            // energy to fenergy; 21 frames later the popup has closed.
            game.set("myenergy", 5);
            game.set("distance", chpw);
            game.device.frames(1);
            assertEquals(density, 1, game.i("go_checkpointt"));
            assertEquals(density, 1, game.i("showbox"));
            assertEquals(density, game.i("fenergy"), game.i("myenergy"));
            game.device.frames(21);
            assertEquals(density, 0, game.i("showbox"));
            // Past the fourth checkpoint, at five checkpoint widths, the race finishes with the
            // time at 1:23.
            game.set("go_checkpointt", 4);
            game.set("distance", 5 * chpw);
            game.set("mm", 1);
            game.set("ss", 23);
            game.device.frames(1);
            assertEquals(density, 2, game.i("showbox"));
            int score = game.i("score");
            // The score is 9999 less the time with minutes weighing 100, so 1:23 gives 123; the
            // frame may add a second.
            assertTrue(density + " " + score, score == 9999 - 123 || score == 9999 - 124);
        }
    }

    /** Finishing a track unlocks the next for good, even with no place in the top five; Next keeps off locked tracks. */
    @Test
    public void finishingATrackUnlocksTheNextAndLockedTracksDoNotStart() {
        for (String density : DENSITIES) {
            // With 9999 in every place, the finish earns no place, so only the unlocked level is
            // saved.
            JobsTest.saved().edit().clear().putString("top5score", "9999|9999|9999|9999|9999").commit();
            Game game = new Game(density).toMenu(true);
            game.startRace(0);
            game.set("go_checkpointt", 4);
            game.set("distance", 5 * game.i("chpw"));
            game.device.frames(1);
            game.tap(10, 10);
            assertEquals(density, 30, game.i("introState"));
            assertEquals(density, 1, JobsTest.saved().getInt("pastlevel", 0));
            // Through the scorecard's two prompts to the menu, then on to the track screen.
            game.prompt(0);
            game.prompt(1);
            game.menu(0);
            game.prompt(1);
            // Left from track 0 wraps to track 2, which is still locked, so Next leaves the race
            // unstarted on the track screen.
            game.tap(game.i("bgc") - 5, game.activity.h / 2f);
            assertEquals(density, 2, game.i("levelgame"));
            game.prompt(1);
            assertEquals(density, 0, game.i("ingame"));
            assertEquals(density, 20, game.i("introState"));
            // One more tap left reaches track 1, unlocked by the finish, and the race starts.
            game.tap(game.i("bgc") - 5, game.activity.h / 2f);
            game.prompt(1);
            assertEquals(density, 1, game.i("ingame"));
            assertEquals(density, 1, game.i("levelgame"));
        }
    }
}
