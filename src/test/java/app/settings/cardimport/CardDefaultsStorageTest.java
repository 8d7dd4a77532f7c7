/*
 * Stores import card defaults in a fresh database and reads them back through SettingsProvider.
 * Setter calls on the loaded CardDefaults and on its ImportFormat queue changes.
 * writePendingChanges hands each change for CardDefaults to SelriVanChangeHandler and every other
 * change to CsvFormatChangeHandler. A second SettingsProvider then rebuilds the defaults from the
 * stored rows, so nothing is carried over in memory.
 */
package app.settings.cardimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.AppDatabase;
import app.cards.importer.CardDefaults;
import app.cards.importer.CsvParser;
import app.cards.importer.ImportFormat;
import app.db.AppGraphBuilder;
import app.diff.ChangeEvents.Change;
import app.diff.ReadOnlyList;
import app.pronunciation.sync.EventHandler;
import com.squareup.sqldelight.db.SqlDriver;
import java.util.Arrays;
import java.util.Collections;
import kotlin.jvm.JvmClassMappingKt;
import org.apache.commons.csv.CSVFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardDefaultsStorageTest {
    private SqlDriver driver;
    private AppDatabase db;

    @Before
    public void openDatabase() {
        driver = AppGraphBuilder.INSTANCE.createComponent(RuntimeEnvironment.getApplication());
        db = AppGraphBuilder.INSTANCE.createDatabase(driver);
        // The pending queue is shared, so it is emptied here and each test writes only its own
        // changes.
        Change.Companion.pendingChanges();
    }

    @After
    public void closeDatabase() throws Exception {
        driver.close();
    }

    // Routes changes as DatabaseEventWriter does, by entity class.
    private void writePendingChanges() {
        EventHandler defaults = new SelriVanChangeHandler(db);
        EventHandler formats = new CsvFormatChangeHandler(db);
        for (Change change : Change.Companion.pendingChanges()) {
            (change.entityClass().equals(JvmClassMappingKt.getKotlinClass(CardDefaults.class))
                    ? defaults : formats).handle(change);
        }
    }

    @Test
    public void changedCustomFormatAndEncodingLoadBack() {
        CardDefaults fresh = new SettingsProvider(db).getState();
        // A new database starts with UTF-8, the QA text format for .txt files and no custom
        // formats.
        assertEquals("UTF-8", fresh.getLastUsedEncodingName());
        assertSame(ImportFormat.Companion.getQaText(), fresh.getLastUsedFormatForTxt());
        assertEquals(0, fresh.getCustomFileFormats().size());

        // Custom format with id 100, parsing CSV separated by semicolons.
        ImportFormat custom = new ImportFormat(100, "Mine", "csv", new CsvParser(CSVFormat.DEFAULT.withDelimiter(';')), false);
        fresh.setCustomFileFormats(new ReadOnlyList<>(Collections.singletonList(custom)));
        fresh.setLastUsedEncodingName("windows-1251");
        fresh.setLastUsedFormatForCsv(custom);
        // The first write stores the new format and the defaults that refer to it; the second must
        // then carry the later edits of that same format.
        writePendingChanges();
        custom.setName("Mine, piped");
        custom.setParser(new CsvParser(CSVFormat.DEFAULT.withDelimiter('|').withHeader("q", "a")));
        writePendingChanges();

        CardDefaults loaded = new SettingsProvider(db).getState();
        assertEquals("windows-1251", loaded.getLastUsedEncodingName());
        ImportFormat stored = loaded.getCustomFileFormats().iterator().next();
        assertEquals("Mine, piped", stored.getName());
        CSVFormat csvFormat = ((CsvParser) stored.getParser()).getFormat();
        // The stored parser keeps the pipe delimiter and the q/a header set after the first write.
        assertEquals("|", csvFormat.getDelimiterString());
        assertEquals(Arrays.asList("q", "a"), Arrays.asList(csvFormat.getHeader()));
        // The CSV default resolves to the very object in the loaded custom format list, not to a
        // separate copy.
        assertSame(stored, loaded.getLastUsedFormatForCsv());
        // Defaults left untouched keep the built-in formats, here tab text for .tsv.
        assertSame(ImportFormat.Companion.getTabText(), loaded.getLastUsedFormatForTsv());
    }
}
