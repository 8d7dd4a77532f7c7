package com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext.fileformat

import app.cards.importer.ImportFormat

/**
 * One row of the file format list.
 */
data class FormatItem(val format: ImportFormat, val isSelected: Boolean)
