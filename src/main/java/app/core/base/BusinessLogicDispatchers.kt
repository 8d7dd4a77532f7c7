package app.core.base

import e.b.l0
import e.b.m3

/**
 * Passed to m3.b below when the shared dispatcher is built.
 */
const val threadName = "businessLogicThread"

val dispatcher: l0 = m3.b(threadName)
