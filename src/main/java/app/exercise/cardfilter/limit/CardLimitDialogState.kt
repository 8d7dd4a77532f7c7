package app.exercise.cardfilter.limit

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * Состояние диалогового окна ограничения количества карт.
 */
class CardLimitDialogState(isNoLimit: Boolean, dialogText: String) : FlowMaker<CardLimitDialogState>() {
  /**
   * Both properties are backed by initially() and start from the constructor arguments.
   */
  var isNoLimit: Boolean by initially(isNoLimit)

  var dialogText: String by initially(dialogText)
}
