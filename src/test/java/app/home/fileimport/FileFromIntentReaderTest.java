/*
 * Checks that FileFromIntentReader reads the file named by an intent through the app's
 * ContentResolver. It returns one result per file: the raw bytes for a readable file, or an
 * unreadable marker when the intent has no data or points to a missing file.
 */
package app.home.fileimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.sydarex.temly.R;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Kotlin 1.7 can't read the metadata of Robolectric 4.18's Kotlin modules, so the tests are Java.
@RunWith(RobolectricTestRunner.class)
public class FileFromIntentReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FileFromIntentReader reader = new FileFromIntentReader(app.getContentResolver());

    @Test
    public void readsTheFileAnIntentNamesWithTheAppResourcesLoaded() throws Exception {
        // Confirms the app's resources are loaded in the test application before any reading
        // starts.
        assertEquals("Temly", app.getString(R.string.app_name));
        File file = File.createTempFile("cards", ".txt");
        // getBytes uses the platform's default charset, but the assertion below compares with the
        // bytes read back from the file itself.
        Files.write(file.toPath(), "question\tanswer\n".getBytes());

        List<FileFromIntentReader.FileReadResult> result =
                reader.readFiles(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));

        assertEquals(1, result.size());
        // Even tab-separated text comes back as a BinaryFile holding the file's bytes unchanged.
        assertTrue(result.get(0) instanceof FileFromIntentReader.FileReadResult.BinaryFile);
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                ((FileFromIntentReader.FileReadResult.BinaryFile) result.get(0)).getFileContent());
    }

    @Test
    public void anIntentWithoutFileOrWithAMissingOneIsUnreadable() {
        Uri missing = Uri.fromFile(new File("/nonexistent/cards.txt"));

        // An intent with no data still gives a list with one UnreadableFile result, not an empty
        // list.
        assertTrue(reader.readFiles(new Intent()).get(0)
                instanceof FileFromIntentReader.FileReadResult.UnreadableFile);
        assertTrue(reader.readFiles(new Intent(Intent.ACTION_VIEW, missing)).get(0)
                instanceof FileFromIntentReader.FileReadResult.UnreadableFile);
    }
}
