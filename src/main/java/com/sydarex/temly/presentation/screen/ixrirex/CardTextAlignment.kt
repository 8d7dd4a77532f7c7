package com.sydarex.temly.presentation.screen.ixrirex

import android.view.Gravity

/**
 * Where card text sits in its view; stored by name.
 */
enum class CardTextAlignment(val gravity: Int) {
    Left(Gravity.START or Gravity.CENTER_VERTICAL),
    Center(Gravity.CENTER),
    Right(Gravity.END or Gravity.CENTER_VERTICAL),
}
