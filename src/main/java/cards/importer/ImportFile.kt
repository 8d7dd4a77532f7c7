package cards.importer

/**
 * A file the user opened for import: its name and its raw bytes, decoded later with the chosen
 * charset.
 */
class ImportFile(val fileName: String, val content: ByteArray)
