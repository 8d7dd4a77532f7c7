/*
 * Lets this package use app.AppDatabase by the name AppDatabase.
 */
package com.renrodor.app

typealias AppDatabase = app.AppDatabase
