package com.sydarex.temly.presentation.common

/**
 * Wraps a flow value so that a `null` value can be told apart from no value yet.
 */
class LatestValue(val value: Any?)
