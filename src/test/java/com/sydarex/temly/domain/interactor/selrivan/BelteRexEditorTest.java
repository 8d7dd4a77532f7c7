/*
 * Tests BelteRexEditor editing a CSV import format. The fixture shares one CardDefaults whose
 * custom-format list starts empty. It creates two formats from CsvDefault: the first only takes a
 * name, and the editor works on the second. questions parses text with the format's current
 * parser, which shows whether an option reached the parser.
 */
package com.sydarex.temly.domain.interactor.selrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.belterex.CsvOption;
import app.cards.importer.CardDefaults;
import app.cards.importer.CsvParser;
import app.cards.importer.ImportFormat;
import app.cards.importer.Parser;
import app.diff.ReadOnlyList;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.csv.CSVFormat;
import org.junit.Test;

public class BelteRexEditorTest {
    /**
     * Field initialisers run in order, so taken is created before format and gets "(1)", and
     * format gets "(2)". newFormat adds each new format to this list, which the test sees as size
     * 2.
     */
    private final CardDefaults defaults = new CardDefaults(new ReadOnlyList<>(new ArrayList<>()), "UTF-8",
            ImportFormat.Companion.getQaText(), ImportFormat.Companion.getCsvDefault(), ImportFormat.Companion.getTabText());
    private final ImportFormat taken = BelteRexEditor.Companion.newFormat(ImportFormat.Companion.getCsvDefault(), defaults);
    private final ImportFormat format = BelteRexEditor.Companion.newFormat(ImportFormat.Companion.getCsvDefault(), defaults);
    private final BelteRexEditor editor =
            new BelteRexEditor(BelteRexEditor.EditorState.Companion.of(format), defaults);

    /**
     * Renders each parsed card as question=answer for compact comparison.
     */
    private List<String> questions(String text) {
        List<String> result = new ArrayList<>();
        Parser.ParseResult parsed = format.getParser().parse(text);
        parsed.getCardPrototypes().forEach(card -> result.add(card.getQuestion() + "=" + card.getAnswer()));
        return result;
    }

    @Test
    public void aNewFormatCopiesTheOptionsUnderAFreeNameAmongTheCustomFormats() {
        assertEquals("CSV | Default (1)", taken.getName());
        assertEquals("CSV | Default (2)", format.getName());
        assertEquals(2, defaults.getCustomFileFormats().size());
        assertEquals(CSVFormat.DEFAULT, ((CsvParser) format.getParser()).toCsvFormat());
    }

    @Test
    public void anOptionGoesIntoTheParserAndAnInvalidCombinationOnlyShowsItsError() {
        // With ';' as the delimiter and leading spaces ignored, "cat; kot" splits into "cat" and
        // "kot" without the space.
        editor.apply(new CsvOption.DelimiterOption(';'));
        editor.apply(CsvOption.IgnoreLeadingSpacesOption.INSTANCE);
        assertEquals(List.of("cat=kot"), questions("cat; kot\n"));
        Parser before = format.getParser();

        // A quote character equal to the delimiter is rejected. The editor sets an error message
        // and keeps the parser instance unchanged.
        editor.apply(new CsvOption.QuoteCharOption(';'));

        assertNotNull(editor.getState().getErrorMessage());
        assertSame(before, format.getParser());
        // Enabling quoting clears the error.
        editor.apply(CsvOption.EnableQuotingOption.INSTANCE);
        assertNull(editor.getState().getErrorMessage());
    }

    @Test
    public void aNameIsOnlyGivenToTheFormatWhenItIsNeitherEmptyNorTaken() {
        // Both a name held by another custom format and an empty name leave the format's name as
        // it was. The editor state still keeps the typed text.
        editor.apply(new CsvOption.FormatNameOption(taken.getName()));
        editor.apply(new CsvOption.FormatNameOption(""));
        assertEquals("CSV | Default (2)", format.getName());
        assertEquals("", editor.getState().getFormatName());

        editor.apply(new CsvOption.FormatNameOption("Semicolon"));
        assertEquals("Semicolon", format.getName());
    }

    @Test
    public void headerRowsAreSetAppendedAndAnEmptyLastRowIsDropped() {
        // Index 0 sets the first column, index 1 appends a second, and index 0 again replaces the
        // first.
        editor.apply(new CsvOption.HeaderColumnOption(0, "question"));
        editor.apply(new CsvOption.HeaderColumnOption(1, "answer"));
        editor.apply(new CsvOption.HeaderColumnOption(0, "front"));
        assertEquals(List.of("front", "answer"), List.of(editor.getState().getHeader()));

        // An empty value in the last column removes that column from the header.
        editor.apply(new CsvOption.HeaderColumnOption(1, ""));
        assertEquals(List.of("front"), List.of(editor.getState().getHeader()));
    }
}
