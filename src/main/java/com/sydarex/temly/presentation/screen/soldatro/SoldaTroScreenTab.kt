package com.sydarex.temly.presentation.screen.soldatro

// Tabs of the deck editor screen
enum class SoldaTroScreenTab {
    Settings, Cards
}
