package app.exercise.cardfilter

import kotlin.ranges.IntRange

/**
 * События экрана фильтрации карт для упражнения.
 */
sealed class CardFilterEvent {
  /**
   * Запрошен диалог ограничения количества карт.
   */
  object ShowLimitDialog : CardFilterEvent()

  /** Выбран диапазон оценок [gradeRange]. */
  class GradeRangeChanged(val gradeRange: IntRange) : CardFilterEvent()

  /** Пользователь нажимает, чтобы установить левую границу. */
  object ShowFromDate : CardFilterEvent()

  /** Пользователь нажимает, чтобы установить правую границу. */
  object ShowToDate : CardFilterEvent()

  /** Запрошен переход к упражнению с выбранными картами. */
  object ShowLastTested : CardFilterEvent()
}
