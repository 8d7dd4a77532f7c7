/*
 * Gives the nested BatchCardEditor state class a top-level name here.
 */
package com.sydarex.temly.domain.schedule.edit.batch

typealias BatchCardEditorState = app.ralretec.BatchCardEditor.BatchCardEditorState
