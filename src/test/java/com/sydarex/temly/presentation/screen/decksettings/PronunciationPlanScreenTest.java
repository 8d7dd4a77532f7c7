/*
 * A Robolectric test of the pronunciation plan screen, a list of events stored as one
 * comma-separated string. The first test adds a 3-second delay and turns a marker into the
 * question event. It then removes a delay, matching the stored string after each step. The other
 * two tests press the example Play button: one reads the spoken text from the shadow of the
 * speaker's private TextToSpeech, and one makes the audio focus request fail and expects a toast.
 * openedDialog waits until the event dialog is showing, and row waits for a bound row without
 * scrolling.
 */
package com.sydarex.temly.presentation.screen.decksettings;

import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.PREFERENCE;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.await;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.awaitCount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.cards.importer.CardPrototype;
import app.cards.schedule.CardUtils;
import app.diff.ReadOnlyList;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.SpeakerImpl;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationEventDialog;
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationPlanFragment;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PronunciationPlanScreenTest {
    /**
     * The stored events string is appended in quotes after "pronunciationEvents = ", for example
     * 'silence,delay:2000.0,marker,delay:1000.0,delay:3000.0'.
     */
    private static final String PLAN = "SELECT count(*) FROM PronunciationPlanDb WHERE id = "
            + "(SELECT pronunciationPlanId FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + ") AND pronunciationEvents = ";

    @After
    public void finish() throws Exception {
        DeckSettingsScreens.finish();
    }

    @Test
    public void eventsAreAddedEditedAndRemoved() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings();
        PronunciationPlanFragment screen = DeckSettingsScreens.openRow(R.id.pronunciationPlanButton, PronunciationPlanFragment.class);
        RecyclerView list = screen.requireView().findViewById(R.id.pronunciationEventsRecyclerView);
        // Four events to start with; the list has no header or footer, so positions are event
        // indices.
        await(() -> list.getAdapter().getItemCount() == 4);
        // The only question event can't be removed; a delay can.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.removeEventButton).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.removeEventButton).getVisibility());

        // Add opens the same PronunciationEventDialog that editing a row uses.
        screen.requireView().findViewById(R.id.addEventButton).performClick();
        Dialog dialog = openedDialog();
        dialog.findViewById(R.id.delayRadioButton).performClick();
        EditText seconds = dialog.findViewById(R.id.delayEditText);
        // The seconds field is enabled only once the delay option is chosen.
        await(seconds::isEnabled);
        // Zero seconds disables OK, so a delay must be longer than 0.
        seconds.setText("0");
        await(() -> !dialog.findViewById(R.id.okButton).isEnabled());
        seconds.setText("3");
        await(() -> dialog.findViewById(R.id.okButton).isEnabled());
        dialog.findViewById(R.id.okButton).performClick();
        // The new delay is appended after the last event: 3 seconds is stored as delay:3000.0.
        awaitCount(PLAN + "'silence,delay:2000.0,marker,delay:1000.0,delay:3000.0'", 1);

        // Position 2 holds the marker; choosing speak-question turns it into a second 'silence'
        // event, the same token as position 0.
        row(list, 2).performClick();
        Dialog edit = openedDialog();
        edit.findViewById(R.id.speakQuestionRadioButton).performClick();
        edit.findViewById(R.id.okButton).performClick();
        awaitCount(PLAN + "'silence,delay:2000.0,silence,delay:1000.0,delay:3000.0'", 1);

        // With two such events, the first one can be removed too.
        await(() -> row(list, 0).findViewById(R.id.removeEventButton).getVisibility() == View.VISIBLE);
        // Removing the 2000 ms delay at position 1 leaves four events, so the list is back to 4
        // items.
        row(list, 1).findViewById(R.id.removeEventButton).performClick();
        awaitCount(PLAN + "'silence,silence,delay:1000.0,delay:3000.0'", 1);
        await(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void theExamplePlayerSpeaksTheDecksCardAndPauses() throws Exception {
        DeckSettingsScreens.start();
        // Gives the deck one card with question "chat" and answer "cat" for the example player to
        // speak.
        DeckSettingsScreens.openDeckSettings().setCards(new ReadOnlyList<>(Collections.singletonList(
                new CardPrototype(CardUtils.INSTANCE.generateId(), "chat", "cat", false).toCard())));
        PronunciationPlanFragment screen = DeckSettingsScreens.openRow(R.id.pronunciationPlanButton, PronunciationPlanFragment.class);
        Button play = screen.requireView().findViewById(R.id.examplePlayButton);
        // Waits for the click listener, since a click before the screen binds its button would do
        // nothing.
        await(play::hasOnClickListeners);
        play.performClick();
        // The speaker keeps its TextToSpeech in a private field "tts", read by reflection to get
        // Robolectric's shadow and see what was spoken.
        Field tts = SpeakerImpl.class.getDeclaredField("tts");
        tts.setAccessible(true);
        ShadowTextToSpeech speech = shadowOf((TextToSpeech) tts.get(DeckSettingsScreens.container.getSpeaker()));
        await(() -> speech.getSpokenTextList().contains("chat"));
        await(() -> play.getText().toString().equals("Pause"));
        // While playing, the button reads "Pause"; clicking it stops playback and turns it back to
        // "Play".
        play.performClick();
        await(() -> play.getText().toString().equals("Play"));
    }

    @Test
    public void playWithAudioFocusRefusedShowsTheAudioFocusMessage() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings();
        PronunciationPlanFragment screen = DeckSettingsScreens.openRow(R.id.pronunciationPlanButton, PronunciationPlanFragment.class);
        // Set before Play so the focus request made by that click is refused.
        shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        Button play = screen.requireView().findViewById(R.id.examplePlayButton);
        await(play::hasOnClickListeners);
        play.performClick();
        await(() -> "Cannot play: another app holds the audio".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request does not start playback, so the label stays "Play".
        assertEquals("Play", play.getText().toString());
    }

    /**
     * awaitScreen can return the fragment before its dialog is built or shown, so the lookup is
     * repeated until getDialog() is showing.
     */
    private static Dialog openedDialog() throws Exception {
        PronunciationEventDialog dialog = await(() -> {
            PronunciationEventDialog shown = DeckSettingsScreens.awaitScreen(PronunciationEventDialog.class);
            return shown.getDialog() != null && shown.getDialog().isShowing() ? shown : null;
        });
        return dialog.getDialog();
    }

    /**
     * Unlike the intervals test there is no scroll; the positions used here fit on screen.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        return await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }
}
