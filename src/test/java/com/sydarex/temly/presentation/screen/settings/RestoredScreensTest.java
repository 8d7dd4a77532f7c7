/*
 * Checks that screens come back after process death. Each screen is opened through the app's
 * navigator, then its activity is torn down with its state saved and its scope cleared. A new
 * activity built from that saved state must show the same screen class with a newly created scope.
 * openAndRestore runs that cycle for one screen and its scope holder, hands the restored fragment
 * to a check and releases the scope, so the next screen starts without one. The test runs the
 * cycle for five screens in turn, all against the same container.
 */
package com.sydarex.temly.presentation.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.bootstrap.ScopeHolder;
import app.cards.Deck;
import app.cards.export.ExportFlow;
import app.cards.export.ExportScope;
import app.cards.export.Stage;
import app.soldatro.tabs.SessionData;
import app.soldatro.tabs.SoldaTroScreenState;
import app.soldatro.tabs.SoldaTroTabs;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import deck.editor.ui.DeckListsEditorScope;
import java.util.Collections;
import java.util.function.Consumer;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Screens that clear their scope when removed, restored in a new process, make their scope again and
 * are bound to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RestoredScreensTest {

    /**
     * Set by the test before openAndRestore runs, which opens each screen through it.
     */
    private AppContainer container;

    /**
     * createScope is handed to the navigator, holder is the one cleared and watched for a new
     * scope, destination is the navigation id the opening waits for, and bound checks the restored
     * fragment.
     */
    private void openAndRestore(Function0<Object> createScope, ScopeHolder<?> holder, int destination, Consumer<Fragment> bound)
            throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Only the fragment's class is kept, because the restored activity holds a new fragment
        // instance.
        Class<?> screen = SettingsScreens.open(container, activity.get(), createScope, destination).getClass();
        ActivityController<MainActivity> restored = SettingsScreens.restoreInNewProcess(activity, holder);
        // The restore is complete once the same screen class is shown and the holder has created a
        // scope again from the saved state; the idle that follows lets the screen finish binding
        // before the check.
        SettingsScreens.await(() -> screen.isInstance(SettingsScreens.shown(restored.get())) && holder.isScopeCreated());
        SettingsScreens.idle(200);
        bound.accept(SettingsScreens.shown(restored.get()));
        // Releasing the scope here keeps the next openAndRestore from finding one left behind.
        SettingsScreens.close(restored, holder);
    }

    @Test
    public void eachScreenRestoredInANewProcessIsBoundToANewScope() throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // The first start adds the initial decks.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the initial decks before the first activity is destroyed, because a deck is
        // read from the global state right after.
        AppStartTest.awaitInitialDeck(container);
        first.pause().stop().destroy();
        // The first initial deck is the one the deck editor and the cards export are opened on,
        // and the deck editor check compares its shown name with this deck's.
        Deck capitals = container.getGlobalState().getDecks().iterator().next();

        openAndRestore(() -> DeckListsEditorScope.Factory.requireScope(), DeckListsEditorScope.Factory, R.id.deckListsEditor,
                deckLists -> assertNotNull(deckLists.requireView().<RecyclerView>findViewById(R.id.deckListsRecycler).getAdapter()));
        openAndRestore(() -> SessionData.Companion.create(new SoldaTroScreenState(capitals, SoldaTroTabs.OnlyDeckSettings.INSTANCE)),
                SessionData.Companion, R.id.soldaTro, deckEditor -> assertEquals(capitals.getName(),
                        deckEditor.requireView().<TextView>findViewById(R.id.deckNameTextView).getText().toString()));
        openAndRestore(() -> ExportScope.Companion.create(new ExportFlow(Collections.singletonList(capitals), null,
                Stage.WaitingForFileFormat.INSTANCE)), ExportScope.Companion, R.id.cardsExport,
                cardsExport -> assertNotNull(cardsExport.requireView().<RecyclerView>findViewById(R.id.fileFormatsRecycler).getAdapter()));
        // The last two screens are checked only for being restored with a new scope; their check
        // does nothing with the fragment.
        openAndRestore(c.d.a.f.b.b.export.ExportScope::new, c.d.a.f.b.b.export.ExportScope.ExportScopeFactory, R.id.backupExport, screen -> {});
        openAndRestore(c.d.a.f.b.b.importer.ImportScope::new, c.d.a.f.b.b.importer.ImportScope.ImportScopeFactory, R.id.backupImport, screen -> {});
    }
}
