/*
 * Builds the code editor's color theme from the app's color resources, read through the given
 * context, so that context's configuration decides which resource values apply.
 */
package app.editor.theme

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import codeeditor.core.language.SyntaxColors
import codeeditor.core.theme.Theme
import com.sydarex.temly.R

/**
 * Each call reads the colors again and returns a new Theme. Both cursor colors are fixed white
 * rather than taken from resources. Bracket highlighting reuses the delimiter background color.
 */
fun createTheme(context: Context): Theme = Theme(
    textColor = ContextCompat.getColor(context, R.color.esc_text),
    backgroundColor = ContextCompat.getColor(context, R.color.esc_background),
    gutterColor = ContextCompat.getColor(context, R.color.esc_gutter),
    gutterDividerColor = ContextCompat.getColor(context, R.color.esc_gutter_divider),
    gutterCurrentLineNumberColor = ContextCompat.getColor(
        context,
        R.color.esc_gutter_current_line_number
    ),
    gutterTextColor = ContextCompat.getColor(context, R.color.esc_gutter_text),
    selectedLineColor = ContextCompat.getColor(context, R.color.esc_selected_line),
    selectionColor = ContextCompat.getColor(context, R.color.esc_selection),
    cursorColor = Color.WHITE,
    secondaryCursorColor = Color.WHITE,
    bracketsHighlightColor = ContextCompat.getColor(context, R.color.esc_delimiter_background),
    // Only the question and answer colors are themed; every other slot is white.
    lang = SyntaxColors(
        Color.WHITE,
        ContextCompat.getColor(context, R.color.esc_question_text),
        ContextCompat.getColor(context, R.color.esc_answer_text),
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE
    )
)
