/*
 * Pairs a charset with whether its row is shown as selected.
 */
package app.selrivan

import java.nio.charset.Charset

data class CharsetItem(val charset: Charset, val isSelected: Boolean)
