/*
 * Lets this package use app.AppDatabase under its short name.
 */
package app.study.core

typealias AppDatabase = app.AppDatabase
