/*
 * Results of EditorStateHolder.checkName: accepted, empty, or already taken.
 */
package com.sydarex.temly.domain.entity

enum class NameCheckResult { Ok, Empty, Occupied }
