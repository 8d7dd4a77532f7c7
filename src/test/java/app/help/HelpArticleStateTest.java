/*
 * Covers the help article screen state. HelpArticleScreenStateProvider saves the state as JSON in
 * the database under a key and reads it back. ArticleState handles Next and Previous actions on
 * the business-logic dispatcher, moving the current article and stopping at the ends. Since both
 * writing and action handling are asynchronous, the tests poll the database or queue a marker task
 * and wait for it before checking.
 */
package app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import app.AppDatabase;
import app.core.base.BusinessLogicDispatchers;
import app.db.AppGraphBuilder;
import app.help.state.ArticleState;
import app.help.state.HelpArticleAction;
import app.help.state.HelpArticleState;
import app.persistence.shortterm.HelpArticleScreenStateProvider;
import com.squareup.sqldelight.db.SqlDriver;
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.serialization.json.Json;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpArticleStateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A driver and database are created for each test instance, and closeDatabase closes the
     * driver after every test.
     */
    private final SqlDriver driver = AppGraphBuilder.INSTANCE.createComponent(app);
    private final AppDatabase db = AppGraphBuilder.INSTANCE.createDatabase(driver);
    private final HelpArticleScreenStateProvider provider =
            new HelpArticleScreenStateProvider(Json.Default, db, "HelpArticleState");

    @After
    public void closeDatabase() throws Exception {
        driver.close();
    }

    /** Events run in order on the one business-logic thread, so a task queued after them runs after them. */
    private static void awaitBusinessLogic() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down by a task placed on the same dispatcher. The 5-second wait is
        // asserted to be true, so a stuck dispatcher fails the test instead of hanging it.
        BusinessLogicDispatchers.INSTANCE.getDispatcher().dispatch(EmptyCoroutineContext.INSTANCE, done::countDown);
        assertEquals(true, done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void savedHelpArticleStateIsRestoredEqualFromTheDatabase() throws Exception {
        // With nothing saved under the key yet, getState throws NoSuchElementException.
        assertThrows(NoSuchElementException.class, provider::getState);

        provider.setState(new HelpArticleState(HelpArticle.GradesAndIntervals));
        // The write runs on an IO thread after setState returns.
        for (int i = 0; i < 500 && db.dbQueries().getByKey("HelpArticleState").executeAsOneOrNull() == null; i++) {
            Thread.sleep(10);
        }

        // A new, equal instance is compared, so restoring is checked by value.
        assertEquals(new HelpArticleState(HelpArticle.GradesAndIntervals), provider.getState());
    }

    @Test
    public void nextAndPreviousStepThroughTheArticlesAndStopAtTheEnds() throws Exception {
        HelpArticleState screenState = new HelpArticleState(HelpArticle.ZennoNo);
        // The callback does nothing, and the store keeps the same screenState object the test
        // reads from.
        ArticleState store = new ArticleState(screenState, () -> { }, provider);

        store.dispatch(HelpArticleAction.Next.INSTANCE);
        store.dispatch(HelpArticleAction.Next.INSTANCE);
        awaitBusinessLogic();
        // From ZennoNo, two Next actions land on Backup.
        assertEquals(HelpArticle.Backup, screenState.getCurrentArticle());

        store.dispatch(HelpArticleAction.Previous.INSTANCE);
        awaitBusinessLogic();
        assertEquals(HelpArticle.ZennoNo, screenState.getCurrentArticle());

        // The state is set directly, without an action. Previous then leaves ImportOfFile in
        // place, which shows it is where the list begins.
        screenState.setCurrentArticle(HelpArticle.ImportOfFile);
        store.dispatch(HelpArticleAction.Previous.INSTANCE);
        awaitBusinessLogic();
        assertEquals(HelpArticle.ImportOfFile, screenState.getCurrentArticle());
        store.dispose();
    }
}
