/*
 * Screen state holding one flag, set from the constructor argument, which defaults to false.
 */
package app.selrivan

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class ImportState(wasAskedToUseSelectedDeckForImportNextFiles: Boolean = false) :
	FlowMaker<ImportState>() {

	var wasAskedToUseSelectedDeckForImportNextFiles: Boolean by initially(
		wasAskedToUseSelectedDeckForImportNextFiles
	)
}
