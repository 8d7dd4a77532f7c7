package app.deck.preset.purpose

/**
 * Contains information of individual and shared preset name
 * Individual preset name is always empty
 */
data class Preset(val id: Long?, val name: String, val isSelected: Boolean)
