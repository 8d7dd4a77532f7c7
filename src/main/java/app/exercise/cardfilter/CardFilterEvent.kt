package app.exercise.cardfilter

import d.v1.k

/**
 * События экрана фильтрации карт для упражнения.
 */
sealed class CardFilterEvent {
  /**
   * Запрошен диалог ограничения количества карт.
   */
  object ShowLimitDialog : CardFilterEvent()

  /** Выбран диапазон оценок [gradeRange]. */
  class GradeRangeChanged(val gradeRange: k) : CardFilterEvent()

  /** Пользователь нажимает, чтобы установить левую границу. */
  object ShowFromDate : CardFilterEvent()

  /** Пользователь нажимает, чтобы установить правую границу. */
  object ShowToDate : CardFilterEvent()

  /** Запрошен переход к упражнению с выбранными картами. */
  object ShowLastTested : CardFilterEvent()
}
