/*
 * Checks that the CSV and Q/A parsers turn text into card prototypes numbered from zero, and that
 * they report bad input as errors. Each test parses a string and compares the prototypes with
 * expected values. groupErrorsByLine maps the errors back to zero-based lines of the same text, so
 * a test can check which lines each error group covers.
 */
package app.cards.importer;

import static app.text.errors.ErrorBlockMapperKt.groupErrorsByLine;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import org.apache.commons.csv.CSVFormat;
import org.junit.Test;

public class ImportParsersTest {

    /**
     * CSVFormat.DEFAULT uses commas between fields and double quotes around them, so each record
     * here is a question followed by its answer.
     */
    private static Parser.ParseResult csv(String text) {
        return new CsvParser(CSVFormat.DEFAULT).parse(text);
    }

    @Test
    public void csvRecordsBecomeCardsAndQuotedDelimitersStayInTheValue() {
        // The records end in CRLF. The quoted second record keeps its comma and its bare LF inside
        // the values.
        Parser.ParseResult result = csv("q1,a1\r\n\"q,2\",\"a\n2\"\r\n");
        assertEquals(Arrays.asList(new CardPrototype(0, "q1", "a1", true),
                new CardPrototype(1, "q,2", "a\n2", true)), result.getCardPrototypes());
        assertEquals(Collections.emptyList(), result.getErrors());
    }

    @Test
    public void csvRecordWithoutAnswerIsAnErrorOnItsOwnLine() {
        String text = "q1,a1\nlonely\nq3,a3";
        Parser.ParseResult result = csv(text);
        assertEquals(2, result.getCardPrototypes().size());
        assertEquals("q3", result.getCardPrototypes().get(1).getQuestion());
        assertEquals(1, result.getErrors().size());
        // "lonely" sits on line index 1, so the one error group covers just that line. The record
        // after it still becomes the second card.
        assertEquals(Collections.singletonList(1), groupErrorsByLine(text, result.getErrors()).get(0).getLines());
    }

    @Test
    public void unclosedQuoteMarksTheRestOfTheTextAndKeepsEarlierCards() {
        String text = "q1,a1\n\n\"open,a2\nq3,a3";
        Parser.ParseResult result = csv(text);
        assertEquals(1, result.getCardPrototypes().size());
        assertEquals(Arrays.asList(2, 3), groupErrorsByLine(text, result.getErrors()).get(0).getLines());
    }

    @Test
    public void qaTextAsExportedGivesMultiLineCards() {
        // The question runs over lines until "A:". The three blank lines between the cards produce
        // neither text nor errors.
        String text = "Q:\nq1\nline 2\nA:\na1\n\n\n\nQ:\nq2\nA:\na2\n";
        Parser.ParseResult result = new QaParser().parse(text);
        assertEquals(Arrays.asList(new CardPrototype(0, "q1\nline 2", "a1", true),
                new CardPrototype(1, "q2", "a2", true)), result.getCardPrototypes());
        assertEquals(Collections.emptyList(), result.getErrors());
    }

    @Test
    public void qaTextOutsideACardAnswerWithoutQuestionAndQuestionWithoutAnswerAreErrors() {
        String text = "stray\nQ:\nq1\nA:\na1\nA:\nQ:\nq2\n\n";
        Parser.ParseResult result = new QaParser().parse(text);
        assertEquals(Collections.singletonList(new CardPrototype(0, "q1", "a1", true)), result.getCardPrototypes());
        assertEquals(3, result.getErrors().size());
        assertEquals(Collections.singletonList(0), groupErrorsByLine(text, result.getErrors()).get(0).getLines());
        assertEquals(Collections.singletonList(5), groupErrorsByLine(text, result.getErrors()).get(1).getLines());
        assertEquals(Arrays.asList(6, 7), groupErrorsByLine(text, result.getErrors()).get(2).getLines());
    }
}
