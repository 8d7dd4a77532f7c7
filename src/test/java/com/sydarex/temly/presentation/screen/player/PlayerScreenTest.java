/*
 * Robolectric tests of the player screen, run against a real MainActivity, its AppContainer and a
 * PlayerService driven by hand. The tests build a two- or three-card French-English deck whose
 * plan has a short delay. They open the player and start the service from the intent the screen
 * sent. Then they check what was spoken through the TextToSpeech shadow, the posted notification
 * and its actions, the database rows, and the screens opened from the player. The activity is set
 * up before each test and torn down after it, together with the service.
 */
package com.sydarex.temly.presentation.screen.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.PlaybackEvent;
import app.cards.PronunciationSchedule;
import app.cards.importer.CardPrototype;
import app.cards.schedule.CardUtils;
import app.diff.ReadOnlyList;
import app.player.di.PlayerScope;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.schedule.player.PlayerEditor;
import com.sydarex.temly.domain.schedule.player.PlayerItem;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.SpeakerImpl;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.player.service.PlayerService;
import com.sydarex.temly.presentation.screen.player.view.PlayerFragment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The autoplay player from MainActivity: a deck made here is opened in the player the way the card
 * filter for autoplay opens it (the navigator with a PlayerScope for the chosen cards), and played
 * through SpeakerImpl, whose TextToSpeech is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PlayerScreenTest {

    private App app;
    private AppContainer container;
    private ActivityController<MainActivity> started;
    private MainActivity activity;
    private PlayerFragment fragment;
    /**
     * Stays null until openPlayer starts the service, and only then does closeApp destroy it.
     */
    private ServiceController<PlayerService> service;

    @Before
    public void startApp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        container = AppStartTest.awaitContainer(app);
        started = Robolectric.buildActivity(MainActivity.class).setup();
        activity = started.get();
        // The app's initial deck is awaited so that decks added later are appended to it instead
        // of racing its creation.
        AppStartTest.awaitInitialDeck(container);
    }

    /** Ends the service and the activity, which lets the app-wide scopes of this start go. */
    @After
    public void closeApp() {
        // Tests that never open the player have no service to destroy.
        if (service != null) service.destroy();
        started.pause().stop().destroy();
        // Idling after destroy lets work posted during teardown run before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms, up to 400 times, then asserts once more so a timeout fails with the given
     * description.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * The id is generated, so every card made here is distinct from earlier ones.
     */
    private static Card card(String question, String answer) {
        return new CardPrototype(CardUtils.INSTANCE.generateId(), question, answer, false).toCard();
    }

    /** French-English cards whose plan speaks the question, waits the delay and speaks the answer. */
    private List<PlayerItem> makeDeck(int laps, double delayMillis, Card... cards) throws Exception {
        // Delay takes a klock TimeSpan (milliseconds as an inline class), built from Java reflectively.
        java.lang.reflect.Constructor<?> delay = PlaybackEvent.Delay.class.getDeclaredConstructor(double.class, kotlin.jvm.internal.DefaultConstructorMarker.class);
        // The synthetic constructor is not public, so access has to be opened before newInstance.
        delay.setAccessible(true);
        // The plan and languages are set on a copy of the default Card2 settings, which becomes
        // this deck's settings.
        Card2 settings = Card2.Companion.getDefault().copy();
        settings.setPronunciationPlan(new PronunciationSchedule(CardUtils.INSTANCE.generateId(), Arrays.asList(
                PlaybackEvent.Silence.INSTANCE, (PlaybackEvent) delay.newInstance(delayMillis, null),
                PlaybackEvent.Marker.INSTANCE)));
        settings.getPronunciation().setQuestionLanguage(Locale.FRENCH);
        settings.getPronunciation().setAnswerLanguage(Locale.ENGLISH);
        Deck deck = new Deck(CardUtils.INSTANCE.generateId(), "Animals", new ReadOnlyList<>(Arrays.asList(cards)), settings);
        GlobalState globalState = container.getGlobalState();
        // The new deck is appended to the current decks, so the initial deck stays.
        List<Deck> decks = new ArrayList<>(globalState.getDecks());
        decks.add(deck);
        globalState.setDecks(new ReadOnlyList<>(decks));
        // The lap count lives in global state, the same place the laps dialog test later expects
        // 2.
        globalState.setNumberOfLapsInPlayer(laps);
        // The bootstrapper runs after decks and laps are set in global state and before the player
        // is opened.
        container.getBootstrapper().execute();
        List<PlayerItem> items = new ArrayList<>();
        for (Card card : cards) items.add(new PlayerItem(card, deck, false, true, false));
        return items;
    }

    /** Opens the player for two cards of a new deck and starts the service its screen asks for. */
    private PlayerEditor openPlayer(int laps) throws Exception {
        // A 50 ms delay keeps the plan short while still separating question and answer.
        return openPlayer(makeDeck(laps, 50.0, card("chat", "cat"), card("chien", "dog")));
    }

    private PlayerEditor openPlayer(List<PlayerItem> items) throws Exception {
        container.getNavigator().openScreen(() -> PlayerScope.Factory.createForState(new PlayerEditor.ExerciseQuestionState(items, 0, 0, false)));
        await("player shown", () -> currentFragment() instanceof PlayerFragment && ((PlayerFragment) currentFragment()).getPresenter() != null);
        fragment = (PlayerFragment) currentFragment();
        // The screen only asks for the service; Robolectric records the intent without starting
        // it. The test builds the service from that intent with start id 1, so later commands use
        // later ids.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        // The player scope exists only after the screen has opened, which is why the engine is
        // fetched last.
        return PlayerScope.Factory.requireScope().getPlaybackEngine();
    }

    private Fragment currentFragment() {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private DialogFragment lapsDialog() {
        for (Fragment shown : activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments()) {
            // The dialog is matched by simple class name because its type is not referenced here.
            // Returns null while it is not shown.
            if (shown.getClass().getSimpleName().equals("LapsInPlayerDialog")) return (DialogFragment) shown;
        }
        return null;
    }

    private List<String> spoken() throws Exception {
        // SpeakerImpl keeps its TextToSpeech in a private field, read by reflection so
        // Robolectric's shadow can list every utterance in order.
        Field tts = SpeakerImpl.class.getDeclaredField("tts");
        tts.setAccessible(true);
        ShadowTextToSpeech shadow = shadowOf((TextToSpeech) tts.get(container.getSpeaker()));
        return shadow.getSpokenTextList();
    }

    private Notification playerNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null until the service has posted under its notification id.
        return shadowOf(manager).getNotification(PlayerService.NOTIFICATION_ID);
    }

    private void tapNotificationAction(String action) {
        // Sends the action to the running service the way a notification button would, as a new
        // start command with start id 2.
        service.withIntent(new Intent(app, PlayerService.class).setAction(action)).startCommand(0, 2);
    }

    @Test
    public void playSpeaksEachCardByThePlanShowsTheNotificationAndTheFinishedSheetAtTheEnd() throws Exception {
        PlayerEditor player = openPlayer(1);

        fragment.requireView().findViewById(R.id.playButton).performClick();

        await("notification shown", () -> playerNotification() != null);
        // The title counts the current card out of the two played.
        assertEquals("Autoplay (1/2)", playerNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", playerNotification().actions[0].title.toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel must be registered with the manager.
        assertNotNull(manager.getNotificationChannel(playerNotification().getChannelId()));
        await("completed", () -> player.getState().isCompleted());
        // Each card is spoken question first, then answer, in deck order.
        assertEquals(Arrays.asList("chat", "cat", "chien", "dog"), spoken());
        // At the end the notification's first action changes to offering one more lap.
        await("notification offers one more lap", () -> "Play one more lap".equals(playerNotification().actions[0].title.toString()));
    }

    @Test
    public void pauseFromTheNotificationStopsAndResumeSpeaksTheCurrentCardAgain() throws Exception {
        PlayerEditor player = openPlayer(1);
        fragment.requireView().findViewById(R.id.playButton).performClick();
        // Waits until exactly the first question has been spoken, so the pause lands before the
        // answer.
        await("first question spoken", () -> {
            try { return spoken().size() == 1; } catch (Exception e) { throw new AssertionError(e); }
        });

        tapNotificationAction(PlayerService.ACTION_PAUSE);
        await("paused", () -> !player.getState().isPlaying());
        await("notification offers resume", () -> "Resume".equals(playerNotification().actions[0].title.toString()));
        // 200 ms is well past the 50 ms delay, so any speech that was not paused would show up in
        // the list.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("chat"), spoken());

        tapNotificationAction(PlayerService.ACTION_RESUME);
        await("completed", () -> player.getState().isCompleted());
        // Resuming speaks the paused card's question again, so "chat" appears twice.
        assertEquals(Arrays.asList("chat", "chat", "cat", "chien", "dog"), spoken());
    }

    @Test
    public void theLearnedButtonMarksTheShownCardLearnedInTheDatabase() throws Exception {
        PlayerEditor player = openPlayer(1);
        long cardId = player.getState().getPlayingCards().get(0).getCard().getId();
        String learned = "SELECT count(*) FROM CardDb WHERE isLearned = 1 AND id = " + cardId;
        // The button is clicked only after its listener is bound; an earlier click would do
        // nothing.
        await("learned button bound", () -> fragment.requireView().findViewById(R.id.markAsLearnedButton).hasOnClickListeners());

        fragment.requireView().findViewById(R.id.markAsLearnedButton).performClick();

        await("written", () -> {
            try { return AppStartTest.count(container, learned) == 1; } catch (Exception e) { throw new AssertionError(e); }
        });
        // The button's content description switches to the unlearned label once the card is
        // learned.
        await("button offers unlearned", () -> getString(R.string.description_mark_as_unlearned_button).equals(
                String.valueOf(fragment.requireView().findViewById(R.id.markAsLearnedButton).getContentDescription())));
    }

    @Test
    public void thePageAndTheGradeAndLearnedButtonsFollowTheCardPlayed() throws Exception {
        Card[] cards = {card("un", "one"), card("deux", "two"), card("trois", "three")};
        // Grades 1, 2 and 3 and a learned middle card give each page values the buttons can be
        // told apart by.
        for (int i = 0; i < 3; i++) cards[i].setGrade(i + 1);
        cards[1].setLearned(true);
        // The 600 ms delay keeps each card shown across many 10 ms polls, so every page is seen.
        openPlayer(makeDeck(1, 600.0, cards));
        ViewPager2 pager = fragment.requireView().findViewById(R.id.playerViewPager);
        TextView grade = fragment.requireView().findViewById(R.id.gradeButton);
        View learned = fragment.requireView().findViewById(R.id.markAsLearnedButton);
        await("first card shown", () -> "1".contentEquals(grade.getText()));

        fragment.requireView().findViewById(R.id.playButton).performClick();

        // The second card is learned, so the button offers to mark it unlearned.
        await("second card shown", () -> pager.getCurrentItem() == 1 && "2".contentEquals(grade.getText())
                && getString(R.string.description_mark_as_unlearned_button).contentEquals(learned.getContentDescription()));
        // The third card is not learned, so the button offers to mark it learned again.
        await("third card shown", () -> pager.getCurrentItem() == 2 && "3".contentEquals(grade.getText())
                && getString(R.string.description_mark_as_learned_button).contentEquals(learned.getContentDescription()));
    }

    @Test
    public void lapsSetInTheLapsDialogMakeThePlayerGoOnForAnotherLap() throws Exception {
        PlayerEditor player = openPlayer(1);

        fragment.requireView().findViewById(R.id.lapsIcon).performClick();
        await("laps dialog", () -> lapsDialog() != null);
        DialogFragment dialog = lapsDialog();
        EditText lapsInput = dialog.getDialog().findViewById(R.id.lapsEditText);
        // The input is pre-filled with the current lap count, 1, before it is replaced.
        await("laps input bound", () -> "1".equals(lapsInput.getText().toString()));
        lapsInput.setText("2");
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        await("two laps set", () -> container.getGlobalState().getNumberOfLapsInPlayer() == 2);

        // The player screen must be current again after the dialog closes before play is pressed.
        await("player shown again", () -> currentFragment() instanceof PlayerFragment);
        fragment.requireView().findViewById(R.id.playButton).performClick();
        await("completed", () -> player.getState().isCompleted());
        // Two laps speak the whole two-card plan twice.
        assertEquals(Arrays.asList("chat", "cat", "chien", "dog", "chat", "cat", "chien", "dog"), spoken());
        // After two laps the lap counter stands at 1.
        assertEquals(1, player.getState().getCurrentLap());
        assertNotNull(playerNotification());
    }

    /**
     * Reads a page through the pager's internal RecyclerView. Returns null while the page at that
     * position is not bound.
     */
    private TextView pageQuestionView(int position) {
        ViewPager2 pager = currentFragment().requireView().findViewById(R.id.playerViewPager);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.questionTextView);
    }

    private String pageQuestion(int position) {
        TextView question = pageQuestionView(position);
        return question == null ? null : question.getText().toString();
    }

    @Test
    public void theEditCardButtonEditsTheShownCardAsThePlayersCurrentCard() throws Exception {
        PlayerEditor player = openPlayer(1);
        long cardId = player.getState().getPlayingCards().get(0).getCard().getId();
        await("edit button bound", () -> fragment.requireView().findViewById(R.id.editCardButton).hasOnClickListeners());
        await("page shown", () -> "chat".equals(pageQuestion(0)));
        // The view of page 0 is kept so it can be checked after the edit.
        TextView leftPage = pageQuestionView(0);
        fragment.requireView().findViewById(R.id.editCardButton).performClick();

        // The card editor page for this card id is looked up with the exercise tests' helper.
        View editor = com.sydarex.temly.presentation.screen.exercise.ExerciseMethodsTest.editorPage(activity, cardId);
        // The editor labels the card as the player's current card.
        assertEquals(getString(R.string.card_label_current_in_player), ((TextView) editor.findViewById(R.id.cardLabelTextView)).getText().toString());
        ((EditText) editor.findViewById(R.id.questionEditText)).setText("chaton");
        activity.findViewById(R.id.saveCardsButton).performClick();

        String edited = "SELECT count(*) FROM CardDb WHERE question = 'chaton' AND id = " + cardId;
        await("written", () -> {
            try { return AppStartTest.count(container, edited) == 1; } catch (Exception e) { throw new AssertionError(e); }
        });
        // Back in the player, page 0 must show the edited question.
        await("shown back", () -> currentFragment() instanceof PlayerFragment && "chaton".equals(pageQuestion(0)));
        // The page of the player's left view no longer follows the card.
        assertEquals("chat", leftPage.getText().toString());
    }

    @Test
    public void theDeckSettingsButtonOpensOnlyTheSettingsOfTheShownCardsDeck() throws Exception {
        openPlayer(1);
        await("deck settings button bound", () -> fragment.requireView().findViewById(R.id.editDeckSettingsButton).hasOnClickListeners());
        fragment.requireView().findViewById(R.id.editDeckSettingsButton).performClick();

        // The deck settings screen must open for the shown card's deck, "Animals".
        await("deck settings shown", () -> currentFragment() instanceof com.sydarex.temly.presentation.screen.soldatro.SoldaTroFragment
                && "Animals".contentEquals(((TextView) activity.findViewById(R.id.deckNameTextView)).getText()));
        // The tab layout is hidden, so only this one deck's settings are offered.
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
    }
}
