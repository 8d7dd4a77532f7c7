package app.cards.importer

/**
 * Turns the text of an imported file into card prototypes and the errors found on the way.
 */
interface Parser {
    fun parse(text: String): ParseResult

    /**
     * start and end are character offsets in the parsed text; end is exclusive and stops before
     * the line break, so the error stays on the lines it names.
     */
    data class Location(val start: Int, val end: Int)

    data class ParseError(val message: String, val location: Location)

    data class ParseResult(val cardPrototypes: List<CardPrototype>, val errors: List<ParseError>)
}
