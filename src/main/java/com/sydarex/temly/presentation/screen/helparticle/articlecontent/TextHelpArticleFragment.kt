package com.sydarex.temly.presentation.screen.helparticle.articlecontent

import android.widget.TextView
import androidx.core.os.bundleOf
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle

/**
 * An article that is a text only; the article comes in the arguments.
 */
class TextHelpArticleFragment : BaseHelpArticleFragmentForSimpleUi() {

    override val article: HelpArticle
        get() = HelpArticle.valueOf(requireArguments().getString(ARTICLE)!!)

    override val layoutId: Int
        get() = R.layout.fragment_help_article_text

    override fun onArticleLoaded() {
        requireView().findViewById<TextView>(R.id.articleTextView).setText(TEXTS.getValue(article))
    }

    companion object {
        private const val ARTICLE = "article"

        private val TEXTS = mapOf(
            HelpArticle.ImportOfFile to R.string.help_article_text_import_of_file,
            HelpArticle.Presets to R.string.help_article_text_presets,
            HelpArticle.MotivationalTimer to R.string.help_article_text_motivational_timer,
            HelpArticle.ZennoNo to R.string.help_article_text_zenno_no,
            HelpArticle.Backup to R.string.help_article_text_backup,
        )

        fun create(article: HelpArticle) = TextHelpArticleFragment().apply {
            arguments = bundleOf(ARTICLE to article.name)
        }
    }
}
