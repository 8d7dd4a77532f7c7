package app.cards

// Names the app.cards code uses for the settings classes.
typealias Pronunciation = CardSettings
typealias Grading = GradeSettings
typealias IntervalScheme = IntervalSchedule
typealias PronunciationPlan = PronunciationSchedule
typealias DeckList = DeckGroup
typealias Deck2 = DeckGroup
typealias GlobalDeckSettings = DeckGroup
