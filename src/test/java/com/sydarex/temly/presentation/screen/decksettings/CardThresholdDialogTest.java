package com.sydarex.temly.presentation.screen.decksettings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import app.bootstrap.AppContainer;
import app.persistence.shortterm.CardsThresholdDialogStateProvider;
import app.renmedor.CardPrefilterMode;
import app.renmedor.RenmeDorScope;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.renmedor.CardThresholdDialog;
import com.sydarex.temly.presentation.screen.renmedor.CardsThresholdDialogState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CardThresholdDialogTest {

    @Test
    public void aNumberOfCardsBecomesTheCardLimitAndTextIsRefused() throws Exception {
        AppContainer container = DeckSettingsScreens.start();
        CardsThresholdDialogStateProvider store =
                new CardsThresholdDialogStateProvider(container.getDispatcher(), container.getBaseComponent(), "CardsThresholdDialogState");
        store.setState(new CardsThresholdDialogState("100", CardsThresholdDialogState.Purpose.ToChangeCardNumberLimitation));
        DeckSettingsScreens.await(() -> { try { return store.getState(); } catch (java.util.NoSuchElementException e) { return null; } });

        CardThresholdDialog dialog = DeckSettingsScreens.open(RenmeDorScope.Factory::requireScope, CardThresholdDialog.class);
        Dialog window = dialog.getDialog();
        EditText input = window.findViewById(R.id.dialogInput);
        DeckSettingsScreens.await(() -> input.getText().toString().equals("100"));

        input.setText("ten");
        DeckSettingsScreens.await(() -> !window.findViewById(R.id.okButton).isEnabled());
        input.setText("25");
        DeckSettingsScreens.await(() -> window.findViewById(R.id.okButton).isEnabled());
        window.findViewById(R.id.okButton).performClick();

        DeckSettingsScreens.await(() -> container.getPlayer().getCardPrefilterMode() instanceof CardPrefilterMode.LimitCardsTo);
        assertEquals(new CardPrefilterMode.LimitCardsTo(25), container.getPlayer().getCardPrefilterMode());
        DeckSettingsScreens.await(() -> DeckSettingsScreens.storedValue(30L).contains("25"));
        assertEquals(new CardPrefilterMode.LimitCardsTo(25),
                container.getDispatcher().decodeFromString(CardPrefilterMode.Companion.serializer(), DeckSettingsScreens.storedValue(30L)));
        DeckSettingsScreens.await(() -> !dialog.isAdded());
    }
}
