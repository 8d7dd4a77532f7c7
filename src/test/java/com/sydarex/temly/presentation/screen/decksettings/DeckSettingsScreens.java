package com.sydarex.temly.presentation.screen.decksettings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.bootstrap.AppContainer;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import java.util.concurrent.Callable;
import kotlin.jvm.functions.Function0;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the program and opens the deck settings screens through the app's navigator. */
final class DeckSettingsScreens {
    private DeckSettingsScreens() {}

    static AppContainer container;
    static app.cards.Deck deck;
    static MainActivity activity;

    static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    static AppContainer start() throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        com.sydarex.temly.AppStartTest.awaitInitialDeck(container);
        return container;
    }

    /** Closes the screens and releases the scopes, so no later test meets them. */
    static void finish() throws Exception {
        controller.pause().stop().destroy();
        app.intervals.di.modifyinterval.ModifyIntervalScope.Factory.clear();
        app.intervals.di.IntervalsScope.Factory.clear();
        app.grading.GradingScope.Factory.clear();
        app.pronunciation.language.PronunciationScope.Companion.clear();
        com.sydarex.temly.presentation.screen.questiondisplay.QuestionDisplayScope.Factory.clear();
        app.presentation.testingmethod.TestingMethodScope.Companion.clear();
        app.ui.cardinversion.CardInversionScope.Factory.clear();
        app.presentation.pronunciationplan.PronunciationPlanScope.Factory.clear();
        soldatro.presets.ScopeRegistry.Companion.clear();
        app.soldatro.tabs.SessionData.Companion.clear();
        idle();
        container.getBootstrapper().execute();
        Thread.sleep(300);
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static final String DECK = "Deck settings test";
    /** The deck's exercise preference row, as the SQL of the checks names it. */
    static final String PREFERENCE =
            "(SELECT exercisePreferenceId FROM DeckDb WHERE name = '" + DECK + "')";

    /** Adds a deck on the default settings and opens the deck editor on it with its settings tab. */
    static app.cards.Deck openDeckSettings() throws Exception {
        java.util.List<app.cards.Deck> decks = new java.util.ArrayList<>();
        for (app.cards.Deck d : container.getGlobalState().getDecks()) decks.add(d);
        deck = new app.cards.Deck(app.cards.schedule.CardUtils.INSTANCE.generateId(), DECK,
                new app.diff.ReadOnlyList<>(new java.util.ArrayList<>()), app.cards.Card2.Companion.getDefault());
        decks.add(deck);
        container.getGlobalState().setDecks(new app.diff.ReadOnlyList<>(decks));
        container.getBootstrapper().execute();
        awaitCount("SELECT count(*) FROM DeckDb WHERE name = '" + DECK + "'", 1);
        app.soldatro.tabs.SessionData.Companion.create(new app.soldatro.tabs.SoldaTroScreenState(
                deck, app.soldatro.tabs.SoldaTroTabs.OnlyDeckSettings.INSTANCE));
        soldatro.presets.ScopeRegistry.Companion.create(new app.deck.preset.purpose.PresetDialogState());
        return deck;
    }

    /** Opens the deck editor on its settings tab and taps the row, which opens the row's screen. */
    static <T extends Fragment> T openRow(int rowId, Class<T> screen) throws Exception {
        container.getNavigator().openScreen(() -> app.soldatro.tabs.SessionData.Companion.requireScope());
        android.view.View row = await(() -> activity.findViewById(rowId));
        await(row::hasOnClickListeners);
        row.performClick();
        return awaitScreen(screen);
    }

    /** Waits until the query counts the expected number. */
    static void awaitCount(String sql, long expected) throws Exception {
        await(() -> AppStartTest.count(container, sql) == expected);
    }

    /** Opens the screen whose scope createScope builds, as the deck settings tab does. */
    static <T extends Fragment> T open(Function0<Object> createScope, Class<T> screen) throws Exception {
        container.getNavigator().openScreen(createScope);
        return awaitScreen(screen);
    }

    /** The screen once the navigator has shown it. */
    static <T extends Fragment> T awaitScreen(Class<T> screen) throws Exception {
        return await(() -> {
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment);
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (screen.isInstance(f) && f.isResumed()) return screen.cast(f);
            }
            return null;
        });
    }

    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The stored value of a KeyValue row, after the pending changes are written. */
    static String storedValue(long key) throws Exception {
        return await(() -> {
            for (app.db.KeyValue row : container.getDatabase().getValueQueries()
                    .getByIds(java.util.Collections.singletonList(key)).executeAsList()) {
                return row.getValue();
            }
            return null;
        });
    }
}
