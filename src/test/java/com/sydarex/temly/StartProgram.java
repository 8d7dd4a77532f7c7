/*
 * Runs the app's start as a program, not as an assertion. It waits for the container, starts
 * MainActivity, and waits up to about 5 s for the global state to hold decks. It then lays out the
 * deck list and prints the toolbar title, the list title, and each visible row's name and
 * progress.
 */
package com.sydarex.temly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The program's start with Robolectric as its host: creates App, starts MainActivity to its
 * resumed state and prints what the start screen shows. Run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        App application = (App) RuntimeEnvironment.getApplication();
        AppContainer container = AppStartTest.awaitContainer(application);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The loop ends early as soon as any deck is loaded, and otherwise stops after 200 × 25 ms
        // without failing.
        for (int i = 0; i < 200 && container.getGlobalState().getDecks().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Screen: " + toolbar.getTitle());
        System.out.println(((TextView) activity.findViewById(R.id.deckListTitleTextView)).getText());
        RecyclerView decks = activity.findViewById(R.id.decksRecycler);
        // Measures with unspecified specs and lays out at a fixed 1080 × 1920, so the RecyclerView
        // creates child rows. Only rows that fit in that area are printed.
        decks.measure(0, 0);
        decks.layout(0, 0, 1080, 1920);
        for (int i = 0; i < decks.getChildCount(); i++) {
            android.view.View row = decks.getChildAt(i);
            System.out.println("Deck: " + ((TextView) row.findViewById(R.id.deckNameTextView)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.deckProgressTextView)).getText() + ")");
        }
        controller.pause().stop().destroy();
    }
}
