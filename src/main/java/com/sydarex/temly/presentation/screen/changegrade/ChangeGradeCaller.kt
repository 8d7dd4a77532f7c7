/*
 * Declares three enum constants, SoldaTro, Search and HomeSearch, naming grade-change callers.
 */
package com.sydarex.temly.presentation.screen.changegrade

enum class ChangeGradeCaller {
    SoldaTro,
    Search,
    HomeSearch,
}
