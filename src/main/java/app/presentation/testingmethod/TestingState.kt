/*
 * A closed set of singleton states, one object per case, so a when over them can be exhaustive.
 */
package app.presentation.testingmethod

sealed class TestingState {
  object TestingStateTwo : TestingState()
  object TestingStateOne : TestingState()
  object TestingStateFour : TestingState()
  object TestingStateSix : TestingState()
  object TestingStateFive : TestingState()
  object TestingStateThree : TestingState()
}
