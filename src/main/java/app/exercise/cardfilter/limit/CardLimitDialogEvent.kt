package app.exercise.cardfilter.limit

/**
 * Событие, инициированное запросами, введенными пользователем.
 */
sealed class CardLimitDialogEvent {
  /** Нажата кнопка подтверждения. */
  object Confirm : CardLimitDialogEvent()

  /** Текст поля ввода изменён на [text]. */
  class TextChanged(val text: String) : CardLimitDialogEvent()

  /** Нажата кнопка отмены. */
  object Cancel : CardLimitDialogEvent()

  /** Сигнал о том, что диалоговое окно больше не отображается. */
  object Dismiss : CardLimitDialogEvent()
}
