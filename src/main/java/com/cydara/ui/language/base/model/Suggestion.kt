package com.cydara.ui.language.base.model

/**
 * Autocomplete suggestion
 */
data class Suggestion(
    /**
     * Suggestion type
     */
    val type: Type,
    /**
     * Suggestion text
     */
    val text: String,
    /**
     * Suggestion return type
     */
    val returnType: String,
) {
    /**
     * Suggestion type
     */
    enum class Type(val value: String) {
        /**
         * Field
         */
        FIELD("v"),
        /**
         * Method
         */
        METHOD("m"),
        /**
         * Word
         */
        WORD("w"),

        NONE("none");
    }

    /**
     * Returns only the text, so anything that renders a suggestion through toString shows the bare
     * word without its type or return type.
     */
    override fun toString() = text
}
