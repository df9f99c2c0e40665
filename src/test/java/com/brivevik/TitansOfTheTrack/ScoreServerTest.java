package com.brivevik.TitansOfTheTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import scoreserver.ScoreServer;

/** Submitting a score and the global score table, against the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreServerTest {
    @Before
    public void startServer() throws Exception {
        ScoreServer.start();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static ScoreServer.Entry find(String name) {
        for (ScoreServer.Entry entry : ScoreServer.best("TitansOfTheTrack")) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void submittedScoreReachesTheServerThroughTheDialog() throws Exception {
        JobsTest.saved().edit().putString("name", "Old").putString("email", "old@example.org").commit();
        Game game = new Game("ldpi").toMenu(true);
        game.startRace(0);
        assertEquals(2, game.ride(25, 5000));
        int score = game.i("score");
        game.tap(10, 10);
        game.prompt(0);
        game.prompt(0);
        assertEquals("Old", ((EditText) game.device.dialog().findViewById(R.id.username_edit)).getText().toString());
        assertEquals("old@example.org", ((EditText) game.device.dialog().findViewById(R.id.password_edit)).getText().toString());
        game.device.type("username_edit", "Rider Lou");
        game.device.type("password_edit", "");
        game.device.button("Ok");
        assertEquals("Please fill the fields", shadowOf((AlertDialog) game.device.dialog()).getTitle().toString());
        game.device.button("Ok");
        assertEquals("Rider Lou", ((EditText) game.device.dialog().findViewById(R.id.username_edit)).getText().toString());
        game.device.button("Cancel");
        assertNull(game.device.dialog());
        assertNull(find("Rider Lou"));
        game.activity.showDialog(TourdeIndiaActivity.DIALOG3);
        game.device.type("password_edit", "lou@example.org");
        game.device.button("Ok");
        await(() -> find("Rider Lou") != null);
        ScoreServer.Entry entry = find("Rider Lou");
        assertEquals("lou@example.org", entry.email);
        assertEquals(score, entry.score);
        assertEquals("Rider Lou", JobsTest.saved().getString("name", ""));
        assertEquals("lou@example.org", JobsTest.saved().getString("email", ""));
        await(() -> game.i("introState") == 2);
    }

    @Test
    public void scorecardShowsTheServersTableBestFirst() throws Exception {
        Game game = new Game("xhdpi").toMenu(true);
        for (int score : new int[] {9991, 4242}) {
            game.set("score", score);
            game.activity.showDialog(TourdeIndiaActivity.DIALOG3);
            game.device.type("username_edit", "Table" + score);
            game.device.type("password_edit", "t@example.org");
            game.device.button("Ok");
            await(() -> find("Table" + score) != null);
        }
        game.menu(4);
        assertEquals(14, game.i("introState"));
        await(() -> game.i("subst") == 0 && !game.strings("GString")[0].isEmpty());
        List<ScoreServer.Entry> best = ScoreServer.best("TitansOfTheTrack");
        String[] lines = game.strings("GString");
        for (int i = 0; i < best.size(); i++) {
            assertEquals(best.get(i).name + " " + best.get(i).score, lines[i]);
        }
        List<String> shown = Arrays.asList(lines);
        assertTrue(shown.indexOf("Table9991 9991") < shown.indexOf("Table4242 4242"));
    }

    @Test
    public void withoutTheServerTheTableStaysEmptyAndTheMenuWorks() throws Exception {
        ScoreServer.stop();
        try {
            Game game = new Game("hdpi").toMenu(true);
            game.menu(4);
            await(() -> game.i("subst") == 0);
            game.device.frames(1);
            for (String line : game.strings("GString")) {
                assertEquals("", line);
            }
            game.menu(3);
            assertEquals(13, game.i("introState"));
        } finally {
            ScoreServer.start();
        }
    }
}
