package app.client.core.presentation.screen.cardappearance

import android.content.res.Configuration
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.deck.ixrirex.IxriRex

/**
 * Applies the card appearance's text opacity of the current (light or dark) theme to card text.
 */
object SelectableTextBinder {

    fun applyIxriRex(textView: TextView, ixriRex: IxriRex) {
        val isDarkTheme = textView.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val opacity = if (isDarkTheme) ixriRex.textOpacityInDarkTheme else ixriRex.textOpacityInLightTheme
        // Maps 0..1 to alpha 0..255, as the text opacity dialog previews it.
        textView.setTextColor(ColorUtils.setAlphaComponent(textView.currentTextColor, (opacity * 255).toInt()))
    }
}
