/*
 * Makes app.AppDatabase available in this package as AppDatabase.
 */
package com.sydarex.temly

typealias AppDatabase = app.AppDatabase
