/*
 * The fixed set of tip ratings; only Rated carries a numeric grade.
 */
package app.intervals.di

sealed class TipRating {
    object None : TipRating()
    object Again : TipRating()
    object Good : TipRating()
    class Rated(val grade: Int) : TipRating()
    object Easy : TipRating()
    object Hard : TipRating()
}
