package app.cards.importer

import app.diff.CopyableCollection
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * The user's import settings: custom file formats, the last used encoding and the last format
 * chosen for each file extension (stored under keys 17 to 20, see SelriVanChangeHandler).
 */
class CardDefaults(
    customFileFormats: CopyableCollection<ImportFormat>,
    lastUsedEncodingName: String,
    lastUsedFormatForTxt: ImportFormat,
    lastUsedFormatForCsv: ImportFormat,
    lastUsedFormatForTsv: ImportFormat
) : FlowMakerWithRegistry<CardDefaults>() {
    var customFileFormats by flowOfCollectionFlowable(customFileFormats)
    var lastUsedEncodingName by flowOf(lastUsedEncodingName)
    var lastUsedFormatForTxt by flowOf(lastUsedFormatForTxt)
    var lastUsedFormatForCsv by flowOf(lastUsedFormatForCsv)
    var lastUsedFormatForTsv by flowOf(lastUsedFormatForTsv)

    override fun copy() = CardDefaults(
        customFileFormats.copy(), lastUsedEncodingName,
        lastUsedFormatForTxt, lastUsedFormatForCsv, lastUsedFormatForTsv
    )

    companion object {
        fun defaultFor18(): ImportFormat = ImportFormat.qaText
        fun defaultFor19(): ImportFormat = ImportFormat.csvDefault
        fun defaultFor20(): ImportFormat = ImportFormat.tabText
    }
}
