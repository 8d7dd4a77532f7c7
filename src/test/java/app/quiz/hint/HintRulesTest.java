/*
 * Checks two hint helpers on small inputs: BracketStripper, which replaces matched bracketed parts
 * with one space, and HintMasker, which masks letters and then reveals them one at a time.
 */
package app.quiz.hint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HintRulesTest {
    @Test
    public void bracketedPartsCollapseIntoOneSpaceAndUnmatchedBracketsStay() {
        BracketStripper stripper = new BracketStripper();

        assertEquals("a c", stripper.strip("a(b)c"));
        // The open '[' inside the matched round pair goes with it, so "(a[b)" becomes a single
        // trailing space.
        assertEquals("x ", stripper.strip("x(a[b)"));
        assertEquals("a) (b", stripper.strip("a) (b"));
    }

    @Test
    public void maskHidesLettersAndRevealShowsTheLeftmostMaskedOne() {
        String hint = HintMasker.INSTANCE.mask("ab, c");

        assertEquals("■■, ■", hint);
        assertEquals("a■, ■", HintMasker.INSTANCE.revealHint("ab, c", hint));
        // When nothing is masked, the hint comes back unchanged.
        assertEquals("ab, c", HintMasker.INSTANCE.revealHint("ab, c", "ab, c"));
    }
}
