/*
 * Lets code in app.db name app.AppDatabase; same type.
 */
package app.db

typealias AppDatabase = app.AppDatabase
