/*
 * A Robolectric test of the pronunciation screen's language list, with the text-to-speech engine
 * offering only German and French. It marks German as a favourite, which stores the code "de". It
 * then reopens the screen and checks that German has moved up, directly under "no language". It
 * chooses German as the question language and switches answer auto-speaking on, then polls the
 * stored pronunciation row. Languages not marked as favourites are sorted by name.
 */
package com.sydarex.temly.presentation.screen.decksettings;

import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.PREFERENCE;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.await;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.awaitCount;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.pronunciation.PronunciationFragment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PronunciationScreenTest {
    /**
     * Finds the pronunciation row through pronunciationId in the deck's preference row; conditions
     * follow the trailing " AND ".
     */
    private static final String PRONUNCIATION = "SELECT count(*) FROM PronunciationDb WHERE id = "
            + "(SELECT pronunciationId FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + ") AND ";

    @After
    public void finish() throws Exception {
        DeckSettingsScreens.finish();
    }

    @Test
    public void aFavouriteLanguageComesFirstAndTheChosenLanguagesAreStored() throws Exception {
        DeckSettingsScreens.start();
        // The languages the text-to-speech engine offers.
        DeckSettingsScreens.container.getSpeaker().getState()
                .setAvailableLanguages(new HashSet<>(Arrays.asList(Locale.GERMAN, Locale.FRENCH)));
        DeckSettingsScreens.openDeckSettings();
        PronunciationFragment screen = DeckSettingsScreens.openRow(R.id.pronunciationButton, PronunciationFragment.class);
        RecyclerView questions = screen.requireView().findViewById(R.id.questionLanguageRecyclerView);
        // Three rows: "no language" plus the two offered languages.
        await(() -> questions.getAdapter().getItemCount() == 3);
        // No language, then by name: French, German.
        assertEquals("German", button(questions, 2).getText().toString());

        CheckBox favorite = row(questions, 2).findViewById(R.id.favoriteCheckBox);
        favorite.performClick();
        await(favorite::isChecked);
        // The favourite is stored under key 21 as the language code "de".
        await(() -> DeckSettingsScreens.storedValue(21L).equals("de"));

        // The order follows the favourites when the screen opens again.
        DeckSettingsScreens.activity.onBackPressed();
        PronunciationFragment again = DeckSettingsScreens.openRow(R.id.pronunciationButton, PronunciationFragment.class);
        RecyclerView list = again.requireView().findViewById(R.id.questionLanguageRecyclerView);
        // German now takes position 1 ahead of French, which shows that favourites are sorted
        // before the rest.
        await(() -> list.getAdapter().getItemCount() == 3 && button(list, 1).getText().toString().equals("German"));
        button(list, 1).performClick();
        again.requireView().findViewById(R.id.answerAutoSpeakingSwitch).performClick();

        // Only the answer switch was pressed, so question auto-speaking must stay 0.
        awaitCount(PRONUNCIATION + "questionLanguage = 'de' AND answerAutoSpeaking = 1 AND questionAutoSpeaking = 0", 1);
        await(() -> button(list, 1).isChecked());
    }

    /**
     * Returns the language radio button of a row, waiting for that row through row.
     */
    private static RadioButton button(RecyclerView list, int position) throws Exception {
        return row(list, position).findViewById(R.id.languageRadioButton);
    }

    private static android.view.View row(RecyclerView list, int position) throws Exception {
        return await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }
}
