package com.galsalin.zpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import directions.DirectionsServer;

/**
 * Starts the app in its host (Robolectric) from the manifest's launcher intent, follows the splash
 * screen's routing and prints the screen it reaches with its visible text. Not part of the test
 * run: `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ZoomProConstants.direction_api_url = DirectionsServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int hop = 0; hop < 3 && intent != null; hop++) {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (next != SplashActivity.class) {
                screen = Robolectric.buildActivity(next, intent).setup().get();
                break;
            }
            // The splash routes from its own timer thread about 2 s after onCreate.
            screen = Robolectric.buildActivity(next, intent).create().get();
            for (intent = null; intent == null; intent = shadowOf(screen).getNextStartedActivity()) {
                Thread.sleep(100);
            }
            screen.findViewById(R.id.splash).clearAnimation();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printText(screen.getWindow().getDecorView());
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
