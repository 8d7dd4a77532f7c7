package com.sydarex.temly.domain.architecturecomponents

/**
 * FlowMaker's name for the one-method flow interface that app.diff declares.
 */
typealias Flowable<T> = app.diff.FlowSource<T>
