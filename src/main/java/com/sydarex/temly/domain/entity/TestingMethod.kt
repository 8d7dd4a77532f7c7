/*
 * Enumerates the four testing method values a setting can hold.
 */
package com.sydarex.temly.domain.entity

enum class TestingMethod { Off, Manual, Quiz, Entry }
