/*
 * Wraps a Device launched at one density, with reflection on the view the activity created, so
 * tests can read and set its private fields. Its taps are placed from that view's bitmaps and
 * coordinates. Every tap draws one frame afterwards, so the game has handled it before the test
 * reads state. activity and view are fixed at construction; after Device.relaunch they still point
 * at the stopped activity, and the new one is device.activity.
 */
package com.brivevik.TitansOfTheTrack;

import android.graphics.Bitmap;
import android.view.View;

import com.brivevik.TitansOfTheTrack.host.Device;

import java.lang.reflect.Field;

/**
 * The game as the activity runs it at one density, seen through its view's own fields, with the
 * places a player taps worked out from the view's own bitmaps, as its hit tests do.
 */
class Game {
    final Device device;
    final TourdeIndiaActivity activity;
    final View view;

    Game(String density) {
        device = Device.launch(density, System.out);
        activity = device.activity;
        // The first non-null view in this order wins, and the 1280 view is taken otherwise.
        view = activity.introview320 != null ? activity.introview320
                : activity.introview480 != null ? activity.introview480
                : activity.introview800 != null ? activity.introview800 : activity.introview1280;
    }

    private Field field(String name) {
        try {
            // Only fields declared on the view's own class are found; a missing name fails the
            // test with an AssertionError.
            Field field = view.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    Object get(String name) {
        try {
            return field(name).get(view);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    int i(String name) {
        // Unboxes, so it fails on a field that does not hold an Integer.
        return (Integer) get(name);
    }

    void set(String name, Object value) {
        try {
            field(name).set(view, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    String[] strings(String name) {
        return (String[]) get(name);
    }

    int speed() {
        // The player's speed is manspeed at the chosen rider's index.
        return ((int[]) get("manspeed"))[i("manselect")];
    }

    private Bitmap button() {
        return (Bitmap) get("btn1");
    }

    void tap(float x, float y) {
        device.tap(x, y);
        device.frames(1);
    }

    /** Item i of the main menu, stacked at the right edge. */
    void menu(int i) {
        // Centre of the right-aligned button in row i: with menusy 20 and a 40-pixel button, item
        // 2 is at y = 20 + 40 * 2.5 = 120.
        tap(activity.w - button().getWidth() / 2f, i("menusy") + button().getHeight() * (i + 0.5f));
    }

    /** Item i of the pause menu, one button lower than the main menu. */
    void pauseMenu(int i) {
        tap(activity.w - button().getWidth() / 2f, i("menusy") + button().getHeight() * (i + 1.5f));
    }

    /** Button i of a two-button prompt (Yes/No, Back/Next, Main Menu/Play Again). */
    void prompt(int i) {
        // The two buttons sit on either side of the middle: at h 320 with a 40-pixel button,
        // button 0 is at y 140 and button 1 at 180.
        tap(activity.w - button().getWidth() / 2f, activity.h / 2f - button().getHeight() * (0.5f - i));
    }

    /** Splash, the sound prompt's Yes (or No), and the intro picture, to the main menu. */
    Game toMenu(boolean sound) {
        // 60 frames get past the splash; the launch test shows state 110 by then.
        device.frames(60);
        prompt(sound ? 0 : 1);
        tap(10, 10);
        device.frames(1);
        return this;
    }

    void rider(int i) {
        Bitmap man = ((Bitmap[][]) get("man"))[0][0];
        // Centre of rider i's picture, sized by the first frame of the first rider.
        tap(((int[]) get("cmanx"))[i] + man.getWidth() / 2f, ((int[]) get("cmany"))[i] + man.getHeight() / 2f);
    }

    /** From the main menu: Start Game, a rider, Next, the first track, Next. */
    void startRace(int rider) {
        menu(0);
        rider(rider);
        prompt(1);
        prompt(1);
    }

    /** Taps pedal 0 (left) or 1 (right). */
    void pedal(int side) {
        Bitmap pedal = ((Bitmap[][]) get("pd"))[0][0];
        tap(((int[]) get("pdx"))[side] + pedal.getWidth() / 2f, ((int[]) get("pdy"))[side] + pedal.getHeight() / 2f);
    }

    /**
     * Rides for at most the given frames, pedalling whenever the speed is below the target,
     * until a popup other than a checkpoint's shows; returns the popup (2 finished, 3 no energy).
     */
    int ride(int target, int frames) {
        int side = 0;
        // Showbox 0 means no popup and 1 a checkpoint's, which the ride goes through; anything
        // higher stops it.
        for (int n = 0; n < frames && i("showbox") <= 1; n++) {
            if (speed() < target) {
                // The pedals alternate, since pressing the same one twice adds no speed; each tap
                // costs one frame.
                pedal(side);
                side = 1 - side;
            } else {
                device.frames(1);
            }
        }
        // 2 means finished and 3 out of energy; 0 or 1 means the frames ran out.
        return i("showbox");
    }
}
