/*
 * Mutable flow state holding the article currently shown, starting from the constructor argument.
 */
package app.help.state

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

class HelpArticleState(currentArticle: HelpArticle) : FlowMaker<HelpArticleState>() {

    var currentArticle by initially(currentArticle)

}
