/*
 * Puts two nullable locales into a pair and swaps them when isInverted is true. For example, (a,
 * b, true) gives (b, a).
 */
package com.sydarex.temly.presentation.screen.exercise

import java.util.Locale

object LocalePairFunction {
    suspend operator fun invoke(firstLocale: Locale?, secondLocale: Locale?, isInverted: Boolean) =
        if (isInverted) Pair(secondLocale, firstLocale) else Pair(firstLocale, secondLocale)
}
