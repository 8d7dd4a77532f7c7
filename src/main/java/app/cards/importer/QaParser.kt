package app.cards.importer

/**
 * Reads the text CardExporter writes: a "Q:" line, the question lines, an "A:" line and the answer
 * lines, with blank lines between cards. Blank lines around a question or answer are dropped.
 */
class QaParser : Parser {

    override fun parse(text: String): Parser.ParseResult {
        val cardPrototypes = ArrayList<CardPrototype>()
        val errors = ArrayList<Parser.ParseError>()
        // Start offset of the open card's "Q:" line, or null outside a card.
        var cardStart: Int? = null
        var question: MutableList<String>? = null
        var answer: MutableList<String>? = null
        var lastTextEnd = 0

        fun closeCard() {
            val start = cardStart ?: return
            if (answer == null) {
                errors.add(Parser.ParseError("The question has no answer", Parser.Location(start, lastTextEnd)))
            } else {
                cardPrototypes.add(
                    CardPrototype(cardPrototypes.size.toLong(), question!!.joinLines(), answer!!.joinLines(), true)
                )
            }
            cardStart = null
            question = null
            answer = null
        }

        var lineStart = 0
        for (rawLine in text.split('\n')) {
            val line = rawLine.removeSuffix("\r")
            val lineEnd = lineStart + line.length
            when {
                line.trim() == "Q:" -> {
                    closeCard()
                    cardStart = lineStart
                    question = ArrayList()
                }
                line.trim() == "A:" && question != null && answer == null -> answer = ArrayList()
                line.trim() == "A:" ->
                    errors.add(Parser.ParseError("An answer without a question", Parser.Location(lineStart, lineEnd)))
                answer != null -> answer!!.add(line)
                question != null -> question!!.add(line)
                line.isNotBlank() ->
                    errors.add(Parser.ParseError("Text outside a card", Parser.Location(lineStart, lineEnd)))
            }
            if (line.isNotBlank()) lastTextEnd = lineEnd
            lineStart += rawLine.length + 1
        }
        closeCard()
        return Parser.ParseResult(cardPrototypes, errors)
    }

    private fun List<String>.joinLines() = dropWhile { it.isBlank() }.dropLastWhile { it.isBlank() }.joinToString("\n")
}
