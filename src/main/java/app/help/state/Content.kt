/*
 * Gives the help article store ArticleState a second name, Content.
 */
package app.help.state

typealias Content = ArticleState
