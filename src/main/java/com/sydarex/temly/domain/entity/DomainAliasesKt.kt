package com.sydarex.temly.domain.entity

// Names the presentation code uses for the domain classes of app.cards.
typealias Card = app.cards.Card
typealias ExercisePreference = app.cards.Card2
typealias DeckList = app.cards.DeckGroup
typealias IntervalScheme = app.cards.IntervalSchedule
typealias Pronunciation = app.cards.CardSettings
typealias PronunciationPlan = app.cards.PronunciationSchedule
typealias PronunciationEvent = app.cards.PlaybackEvent
