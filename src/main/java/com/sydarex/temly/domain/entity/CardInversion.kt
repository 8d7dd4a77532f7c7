/*
 * The card inversion settings; PlayerItem picks each lap's inversion from them.
 */
package com.sydarex.temly.domain.entity

enum class CardInversion { Off, On, Randomly, EveryOtherLap }
