/*
 * Drives the game's activity under Robolectric the way a device would. screen sets the qualifiers
 * and display size, and launch registers the intro sound and builds the activity. The input,
 * frame, dialog and life-cycle methods then act on the activity field. Every action ends by idling
 * the main looper, so work it posted is done before the next step or assertion. step turns one
 * text line into these calls, then prints the line with the music state and any newly shown
 * dialogs; that printed output is what steps runs are checked against. relaunch replaces activity,
 * so callers must reread it afterwards.
 */
package com.brivevik.TitansOfTheTrack.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivevik.TitansOfTheTrack.R;
import com.brivevik.TitansOfTheTrack.TourdeIndiaActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part of running the game under Robolectric: a landscape screen of the size that
 * the density's view draws, touches, the Back key, frames drawn from the whole window, the
 * dialogs' fields and buttons, and the activity's life cycle. Must run inside a Robolectric
 * test with native graphics.
 */
public class Device {
    /**
     * The landscape screen of a density, in pixels the size of that density's view. Robolectric
     * measures the screen in whole dp, so the 800x480 screen of the high-density class is taken
     * at 256 dpi (500x300 dp), as 240 dpi can't give 800 pixels.
     */
    static void screen(String density) {
        // Each density's qualifiers give a dp size that its scale turns into the pixels set below:
        // ldpi scales by 0.75, so 427x320 dp gives 320x240, and xhdpi by 2, so 640x360 dp gives
        // 1280x720.
        String config;
        int width, height;
        switch (density) {
            case "ldpi": config = "w427dp-h320dp-land-ldpi"; width = 320; height = 240; break;
            case "mdpi": config = "w480dp-h320dp-land-mdpi"; width = 480; height = 320; break;
            case "hdpi": config = "w500dp-h300dp-land-256dpi"; width = 800; height = 480; break;
            case "xhdpi": config = "w640dp-h360dp-land-xhdpi"; width = 1280; height = 720; break;
            default: throw new IllegalArgumentException("density: ldpi, mdpi, hdpi or xhdpi, not " + density);
        }
        // Must run before the activity is built, as launch does, so its resources resolve for this
        // screen.
        RuntimeEnvironment.setQualifiers(config);
        // Both the display's size and its real size are set, so whichever one the activity queries
        // gives the same pixels.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setWidth(width);
        display.setHeight(height);
        display.setRealWidth(width);
        display.setRealHeight(height);
    }

    /**
     * Where step and reportDialogs print; the caller of launch chooses it.
     */
    private final PrintStream out;
    private ActivityController<TourdeIndiaActivity> controller;
    /**
     * Dialogs that were showing at the last reportDialogs call, so each opening is printed once.
     */
    private final List<Dialog> seenShowing = new ArrayList<>();
    /**
     * Replaced by relaunch; anything that kept the earlier activity still holds the stopped one.
     */
    public TourdeIndiaActivity activity;
    /**
     * The last drawn frame, reused while the window keeps its size; null until frames has run.
     */
    public Bitmap frame;
    private Canvas canvas;

    private Device(PrintStream out) {
        this.out = out;
    }

    /** Starts the game on a screen of the given density; out hears what a user notices. */
    public static Device launch(String density, PrintStream out) {
        screen(density);
        // The sound the game loads is the device's to play: tell the host's media player about it.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.brivevik.TitansOfTheTrack/" + R.raw.introsound),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The device is built only after the screen and sound are set, because start creates the
        // activity at once.
        Device device = new Device(out);
        device.start();
        return device;
    }

    private void start() {
        // setup runs create, start, post-create, resume and visible, leaving the activity on
        // screen.
        controller = Robolectric.buildActivity(TourdeIndiaActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper, so whatever an event or a draw posted is done
        // before the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys; the event goes back to the
        // pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    public void down(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void up(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Down and up land at the same point, each idled, with no frame drawn between them; Game.tap
     * adds the frame.
     */
    public void tap(float x, float y) {
        down(x, y);
        up(x, y);
    }

    public void back() {
        // Both halves of the key are sent, and the looper is idled only after the up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Draws n frames of the whole window; the game advances one tick a frame. */
    public void frames(int n) {
        View decor = activity.getWindow().getDecorView();
        // A new bitmap is made only on the first call or when the window's size has changed, as
        // after a relaunch. The window must already be laid out, since a zero size can't make a
        // bitmap.
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(frame);
        }
        for (int i = 0; i < n; i++) {
            // Idling before each draw lets queued work show in this frame; frames(0) only idles.
            idle();
            decor.draw(canvas);
        }
        // Runs what the last draw posted.
        idle();
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        // A latest dialog that has been dismissed gives null, and type and button then throw on
        // it.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    public void type(String field, String text) {
        // The field is found by its resource name; a name with no id leaves edit null, and the
        // next line throws.
        int id = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
        EditText edit = dialog().findViewById(id);
        edit.setText(text);
        idle();
    }

    public void button(String label) {
        AlertDialog dialog = (AlertDialog) dialog();
        // Checks positive, then negative, then neutral, and clicks the first visible button whose
        // text equals the label exactly.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new IllegalStateException("no button " + label + " on the dialog on top");
    }

    public void leave() {
        // Pause then stop, as when the user leaves for another app; comeBack undoes it.
        controller.pause().stop();
        idle();
    }

    public void comeBack() {
        // restart, start, then resume, the order in which a stopped activity comes back.
        controller.restart().start().resume();
        idle();
    }

    /** A new activity in the same process; the old one is stopped, not destroyed (onDestroy ends the process). */
    public void relaunch() {
        // start builds a fresh controller and replaces activity; frames keeps its bitmap unless
        // the new window's size differs.
        controller.pause().stop();
        start();
    }

    public boolean musicPlaying() {
        // sound1 is null until the sound prompt has created it, and that counts as off.
        return activity.sound1 != null && activity.sound1.isPlaying();
    }

    public void shot(String file) throws IOException {
        try (FileOutputStream png = new FileOutputStream(file)) {
            // Writes the last drawn frame, so frames must have run first; PNG is lossless, so the
            // quality of 100 has no effect.
            frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Prints the title and message of each dialog that has opened since the last call. */
    public void reportDialogs() {
        // getShownDialogs keeps every dialog ever shown, and seenShowing picks out the newly
        // opened ones. A dialog that is still showing at the next call prints only once. Once it
        // is dismissed it is dropped from seenShowing, so showing it again prints it again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            boolean wasShowing = seenShowing.contains(dialog);
            if (dialog.isShowing() && !wasShowing) {
                seenShowing.add(dialog);
                CharSequence title = shadowOf(dialog).getTitle();
                CharSequence message = dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getMessage() : null;
                // The message is added only for an alert dialog that has a non-empty one.
                out.println("dialog: " + title + (message != null && message.length() > 0 ? " - " + message : ""));
            } else if (!dialog.isShowing() && wasShowing) {
                seenShowing.remove(dialog);
            }
        }
    }

    /** Carries out one step of a steps file. */
    public void step(String line) throws IOException, InterruptedException {
        // At most three words, so the last one keeps its spaces: "type username_edit two words"
        // gives the field name and "two words".
        String[] word = line.trim().split("\\s+", 3);
        switch (word[0]) {
            case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
            case "down": down(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
            case "up": up(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
            case "back": back(); break;
            case "frames": frames(Integer.parseInt(word[1])); break;
            // A type step with no text clears the field.
            case "type": type(word[1], word.length > 2 ? word[2] : ""); break;
            // The label is the whole rest of the line, since the split would cut "button Main
            // Menu" into Main and Menu.
            case "button": button(line.trim().substring("button".length()).trim()); break;
            // Sleeps in real time, then runs what is queued.
            case "wait": Thread.sleep(Long.parseLong(word[1])); idle(); break;
            case "leave": leave(); break;
            case "return": comeBack(); break;
            case "relaunch": relaunch(); break;
            case "shot": shot(word[1]); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        // The echo comes only after the step has run, with two spaces before the music state; a
        // step that ends the process is never echoed.
        out.println(line.trim() + "  (music " + (musicPlaying() ? "playing" : "off") + ")");
        reportDialogs();
    }
}
