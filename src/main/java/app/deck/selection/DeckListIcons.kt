/*
 * Builds the small drawables for deck rows: a stroked square or a two-color gradient ring as the
 * deck icon, and a fading tint behind a selected row. Icons are cached by their colors, so equal
 * requests get the same Drawable instance back. Selected backgrounds are built fresh on each call.
 * Each drawable is set up through mutated, with its sizes converted from dp.
 */
package app.deck.selection

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.dpToPx
import com.sydarex.temly.presentation.common.dpToPxInt

object DeckListIcons {

    private const val SELECTED_BACKGROUND_ALPHA = 31

    /**
     * Entries are never removed, and a caller receives the cached instance itself.
     */
    private val iconCache: MutableMap<IconColors, Drawable> = HashMap()

    data class IconColors(
        val strokeColors: List<Int>,
        val backgroundColor: Int
    )

    /**
     * The transparent background only affects the cache key, because single-color icons ignore the
     * background.
     */
    fun getIconForColor(color: Int): Drawable {
        return getIconForColors(listOf(color), Color.TRANSPARENT)
    }

    fun getIconForColors(strokeColors: List<Int>, backgroundColor: Int): Drawable {
        return when {
            // Two or more colors give a gradient built from the first two, and one color or none
            // gives a stroked outline.
            strokeColors.size > 1 -> {
                // Gradient
                val color1 = strokeColors.getOrElse(0) { 0xFF7F7F7F.toInt() }
                val color2 = strokeColors.getOrElse(1) { color1 }
                iconCache.getOrPut(IconColors(strokeColors, backgroundColor)) {
                    createGradientIcon(color1, color2, backgroundColor)
                }
            }
            else -> {
                // Single color stroke, gray when no color is given
                val color = strokeColors.getOrElse(0) { 0xFF7F7F7F.toInt() }
                iconCache.getOrPut(IconColors(strokeColors, backgroundColor)) {
                    createStrokedIcon(color)
                }
            }
        }
    }

    fun createSelectedBackground(color: Int, context: Context): Drawable {
        // An alpha of 31 out of 255 keeps about 12% of the deck color.
        val bgColor = ColorUtils.setAlphaComponent(color, SELECTED_BACKGROUND_ALPHA)
        val gradientColor = ContextCompat.getColor(context, R.color.background_selected_deck_list)

        return GradientDrawable().mutated {
            cornerRadius = 8f.dpToPx()
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            // The colors are spread evenly, so the tint fades into the theme color across the left
            // half and the right half stays solid.
            colors = intArrayOf(
                bgColor,
                gradientColor,
                gradientColor
            )
        }
    }

    private fun createStrokedIcon(color: Int): Drawable {
        return GradientDrawable().mutated {
            cornerRadius = 2.5f.dpToPx()
            // No fill color is set, so only the 2.5dp outline of the 10dp square is drawn.
            setStroke(2.5f.dpToPx().toInt(), color)
            setBounds(0, 0, 10.dpToPxInt(), 10.dpToPxInt())
        }
    }

    private fun createGradientIcon(color1: Int,
                                   color2: Int,
                                   backgroundColor: Int): Drawable {
        // Stroke
        val strokeGradient = GradientDrawable().mutated {
            cornerRadius = 3.333f.dpToPx()
            colors = intArrayOf(color1, color2)
            orientation = GradientDrawable.Orientation.TL_BR
            setBounds(0, 0, 10.dpToPxInt(), 10.dpToPxInt())
        }

        // Background
        val innerBackground = GradientDrawable().mutated {
            cornerRadius = 1.667f.dpToPx()
            setColor(backgroundColor)
            setBounds(0, 0, 5.dpToPxInt(), 5.dpToPxInt())
        }

        // An inset of 2.5dp on each side of the 10dp layer leaves a 5dp center, so the gradient
        // shows only as a 2.5dp ring around the background color.
        val inset = InsetDrawable(innerBackground, 2.5f.dpToPx().toInt())

        return LayerDrawable(arrayOf<Drawable>(strokeGradient, inset)).mutated {
            setBounds(0, 0, 10.dpToPxInt(), 10.dpToPxInt())
        }
    }

    // Applies the block to the mutated drawable and returns the original instance
    private inline fun <reified T : Drawable> T.mutated(block: T.() -> Unit): T {
        (mutate() as T).block()
        // The receiver is returned, not the mutate() result. For the GradientDrawable and
        // LayerDrawable built here, mutate() returns that same object.
        return this
    }
}
