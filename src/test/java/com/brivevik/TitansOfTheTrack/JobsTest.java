/*
 * Exercises the game's features one per test, each from a fresh launch, reading state through
 * Game's reflection and preferences through saved. Robolectric gives each test a new application,
 * so preferences written at a test's start are the only saved data the launch sees. Most tests
 * reach the main menu with toMenu, then tap menu rows, prompts, riders and pedals, checking
 * introState, ingame and other fields after each.
 */
package com.brivevik.TitansOfTheTrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** One test a job of the game, through the activity as Robolectric launches it, spread over the four views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    static SharedPreferences saved() {
        // The preferences file the activity reads and saves, opened in mode 0, the private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TourdeIndia", 0);
    }

    @Test
    public void launchLoadsSavedDataAndShowsTheSplashFullScreen() {
        // Written with commit, which finishes before the launch reads them; the top five are
        // stored as one string split at bars.
        saved().edit().putString("top5score", "300|200|100|0|0").putInt("pastlevel", 1)
                .putString("name", "Ann").putString("email", "ann@example.org").commit();
        Game game = new Game("mdpi");
        assertTrue(game.view instanceof IntroView480);
        assertTrue(game.activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertArrayEquals(new String[] {"300", "200", "100", "0", "0"}, game.activity.topscore1);
        assertEquals(1, game.activity.pastlevel);
        assertEquals("Ann", game.activity.name);
        assertEquals("ann@example.org", game.activity.email);
        // The banner and the game's view share one window.
        assertSame(game.view.getRootView(), game.activity.adView.getRootView());
        // After 20 frames the splash is still state 0 with count at 100; by 60 frames it has
        // reached state 110, where toMenu taps the sound prompt.
        game.device.frames(20);
        assertEquals(0, game.i("introState"));
        assertEquals(100, game.i("count"));
        game.device.frames(40);
        assertEquals(110, game.i("introState"));
    }

    @Test
    public void soundPromptYesStartsLoopingMusicBeforeTheIntro() {
        Game game = new Game("ldpi");
        game.device.frames(60);
        // Music starts only on Yes, not with the splash.
        assertFalse(game.device.musicPlaying());
        game.prompt(0);
        assertTrue(game.device.musicPlaying());
        assertTrue(game.activity.sound1.isLooping());
        assertEquals(1, game.i("introState"));
        // The intro picture is passed with a tap and one more frame, reaching the main menu (2).
        game.tap(50, 50);
        game.device.frames(1);
        assertEquals(2, game.i("introState"));
    }

    @Test
    public void soundNoLeavesMusicOffAndTheMenuItemFlipsIt() {
        Game game = new Game("hdpi").toMenu(false);
        assertFalse(game.device.musicPlaying());
        // Row 2 both shows the sound setting and flips it.
        assertEquals("Sound Off", game.strings("menuItems")[2]);
        game.menu(2);
        assertTrue(game.device.musicPlaying());
        assertEquals("Sound On", game.strings("menuItems")[2]);
        game.menu(2);
        assertFalse(game.device.musicPlaying());
        assertEquals("Sound Off", game.strings("menuItems")[2]);
    }

    @Test
    public void instructionsShowBesideTheMenu() {
        Game game = new Game("xhdpi").toMenu(true);
        game.menu(1);
        // Instructions (11) leave the menu usable beside them: row 3 from there gives the top
        // score (13).
        game.device.frames(2);
        assertEquals(11, game.i("introState"));
        assertTrue(game.strings("InstructionsInfo").length > 0);
        game.menu(3);
        assertEquals(13, game.i("introState"));
    }

    @Test
    public void aboutShowsTheStudioText() {
        Game game = new Game("ldpi").toMenu(true);
        // Row 5 opens About, state 15.
        game.menu(5);
        game.device.frames(1);
        assertEquals(15, game.i("introState"));
    }

    @Test
    public void topScoreShowsTheSavedFive() {
        saved().edit().putString("top5score", "9000|800|70|6|0").commit();
        Game game = new Game("mdpi").toMenu(true);
        game.menu(3);
        game.device.frames(1);
        assertEquals(13, game.i("introState"));
        // The five saved scores show in the order stored.
        assertArrayEquals(new String[] {"9000", "800", "70", "6", "0"}, game.activity.topscore1);
    }

    @Test
    public void startGameChoosesARiderAndATrackWithLocksAboveTheSavedLevel() {
        Game game = new Game("hdpi").toMenu(true);
        game.menu(0);
        assertEquals(10, game.i("introState"));
        // Rider 3 is chosen by tapping its picture; Next then opens the track screen (20).
        game.rider(3);
        assertEquals(3, game.i("manselect"));
        game.prompt(1);
        assertEquals(20, game.i("introState"));
        int bgc = game.i("bgc");
        // A tap just right of bgc moves to the next track, 1.
        game.tap(bgc + 5, 300);
        assertEquals(1, game.i("levelgame"));
        Bitmap card = ((Bitmap[]) game.get("sc"))[0];
        // A point on track 1's card below two lines of text; with no saved level, the frame there
        // has the lock's colour.
        int lockY = game.i("bgy") + 2 * game.i("fontsize2") + card.getHeight() / 2;
        assertEquals(0xFF757575, game.device.frame.getPixel(bgc, lockY));
        // Two taps left go from 1 to 0 and round to 2.
        game.tap(bgc - 5, 300);
        game.tap(bgc - 5, 300);
        assertEquals(2, game.i("levelgame"));
        // Back returns to the rider screen, and going through again starts a race on track 0 with
        // rider 3 still chosen.
        game.prompt(0);
        assertEquals(10, game.i("introState"));
        game.rider(3);
        game.prompt(1);
        game.prompt(1);
        assertEquals(1, game.i("ingame"));
        assertEquals(0, game.i("levelgame"));
        assertEquals(3, game.i("manselect"));
    }

    @Test
    public void racePedalsInTurnRaiseSpeedWhichFallsWhileEnergyDrains() {
        Game game = new Game("xhdpi").toMenu(true);
        game.startRace(1);
        // The first pedal gives speed 3, the same pedal again adds nothing, and right then left
        // bring it to 9.
        game.pedal(0);
        assertEquals(3, game.speed());
        game.pedal(0);
        assertEquals(3, game.speed());
        game.pedal(1);
        game.pedal(0);
        assertEquals(9, game.speed());
        int energy = game.i("myenergy");
        // 25 frames without pedalling lower the speed to 4 and use energy.
        game.device.frames(25);
        assertEquals(4, game.speed());
        assertTrue(game.i("myenergy") < energy);
        int[] speeds = ((int[]) game.get("manspeed"));
        // Computer riders 0, 2 and 3 are moving too, as the player has rider 1.
        assertTrue(speeds[0] > 0 && speeds[2] > 0 && speeds[3] > 0);
        // Riding at up to 75 finishes the track, past the fifth checkpoint.
        assertEquals(2, game.ride(75, 5000));
        assertEquals(5, game.i("go_checkpointt"));
    }

    @Test
    public void outOfEnergyStopsTheRaceWithScoreZeroAndPlayAgainRestartsTheTrack() {
        // pastlevel 1 lets track 1 be chosen; the saved lowest score is 1, which a score of 0
        // doesn't beat, so the top five stay as they are.
        saved().edit().putString("top5score", "5|4|3|2|1").putInt("pastlevel", 1).commit();
        Game game = new Game("ldpi").toMenu(true);
        game.menu(0);
        game.prompt(1);
        // Right of bgc picks track 1, unlocked by the saved level.
        game.tap(game.i("bgc") + 5, 150);
        game.prompt(1);
        // A target of 40 at ldpi keeps the rider in the top band, the costliest in energy, so
        // energy runs out.
        assertEquals(3, game.ride(40, 2000));
        assertEquals(0, game.i("score"));
        assertEquals(0, game.i("myenergy"));
        game.tap(10, 10);
        assertEquals(30, game.i("introState"));
        assertArrayEquals(new String[] {"5", "4", "3", "2", "1"}, game.activity.topscore1);
        // Play Again restarts track 1 from distance 0 with full energy.
        game.prompt(1);
        assertEquals(1, game.i("ingame"));
        assertEquals(1, game.i("levelgame"));
        assertEquals(0, game.i("distance"));
        assertEquals(game.i("fenergy"), game.i("myenergy"));
    }

    @Test
    public void scorecardEntersABetterScoreInTheSavedTopFive() {
        // 9999 stays first, so a finishing score over 9900 lands second and pushes 200 off the
        // end.
        saved().edit().putString("top5score", "9999|500|400|300|200").commit();
        Game game = new Game("mdpi").toMenu(true);
        game.startRace(0);
        assertEquals(2, game.ride(25, 5000));
        int score = game.i("score");
        assertTrue(score > 9900);
        game.tap(10, 10);
        assertEquals(30, game.i("introState"));
        String top = "9999|" + score + "|500|400|300";
        assertEquals(top, saved().getString("top5score", ""));
        // Button 0 on the scorecard leads to state 31, and button 1 there leads back to the menu
        // (2).
        game.prompt(0);
        assertEquals(31, game.i("introState"));
        game.prompt(1);
        assertEquals(2, game.i("introState"));
        // The new activity reads the saved top five at launch; game.activity is still the old one,
        // so device.activity is checked.
        game.device.relaunch();
        assertArrayEquals(top.split("\\|"), game.device.activity.topscore1);
    }

    @Test
    public void backPausesTheRaceAndLeavesTheRiderAndTrackChoices() {
        Game game = new Game("hdpi").toMenu(true);
        game.startRace(0);
        game.pedal(0);
        // Back in a race pauses it (state 3, ingame 0), and pause row 0 resumes it.
        game.device.back();
        game.device.frames(1);
        assertEquals(0, game.i("ingame"));
        assertEquals(3, game.i("introState"));
        game.pauseMenu(0);
        assertEquals(1, game.i("ingame"));
        game.device.back();
        // Pause row 2 goes to the main menu, whose first row then reads Continue and resumes the
        // race.
        game.pauseMenu(2);
        assertEquals(2, game.i("introState"));
        assertEquals("Continue", game.strings("menuItems")[0]);
        game.menu(0);
        assertEquals(1, game.i("ingame"));
        game.device.back();
        // Pause row 1 goes back to rider choice (10); from the track screen, Back steps to 10 and
        // then to 2.
        game.pauseMenu(1);
        assertEquals(10, game.i("introState"));
        game.prompt(1);
        assertEquals(20, game.i("introState"));
        game.device.back();
        assertEquals(10, game.i("introState"));
        game.device.back();
        assertEquals(2, game.i("introState"));
        // Keys other than Back are not consumed.
        assertFalse(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void leavingPausesTheMusicAndComingBackResumesOnlyWhatPlayed() {
        Game game = new Game("ldpi").toMenu(true);
        // Leaving pauses playing music and coming back restarts it, but music turned off in the
        // menu stays off across the same round trip.
        game.device.leave();
        assertFalse(game.device.musicPlaying());
        game.device.comeBack();
        assertTrue(game.device.musicPlaying());
        game.menu(2);
        game.device.leave();
        game.device.comeBack();
        assertFalse(game.device.musicPlaying());
    }

    @Test
    public void adBannerHidesOnTheSplashSitsAtTheBottomThenBelowTheTopPanel() {
        // The launch's output is captured to find the ad failure message, and System.out is
        // restored even if the launch throws.
        PrintStream out = System.out;
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        System.setOut(new PrintStream(heard, true));
        Game game;
        try {
            game = new Game("hdpi");
        } finally {
            System.setOut(out);
        }
        assertTrue(heard.toString().contains("Ad was not received."));
        View ad = game.activity.adView;
        game.device.frames(1);
        // The banner is hidden during the splash.
        assertEquals(View.INVISIBLE, ad.getVisibility());
        game.toMenu(true);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // At the menu it sits at the bottom of the 480-pixel hdpi screen and has a real height.
        assertEquals(480 - ad.getHeight(), ad.getY(), 0);
        assertNotEquals(0, ad.getHeight());
        game.startRace(0);
        game.device.frames(1);
        // In a race it moves to just under the top panel bitmap.
        assertEquals(((Bitmap) game.get("toppanel")).getHeight(), ad.getY(), 0);
    }
}
