/*
 * Names app.cards.Card for the domain model package.
 */
package com.sydarex.temly.domain.model

typealias Card = app.cards.Card
