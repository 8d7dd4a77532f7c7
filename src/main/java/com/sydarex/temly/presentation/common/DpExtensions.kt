package com.sydarex.temly.presentation.common

/**
 * Receiver forms of dpToPx and dpToPxInt, as the drawable builders call them.
 */
fun Float.dpToPx(): Float = dpToPx(this)

fun Int.dpToPxInt(): Int = dpToPxInt(this)
