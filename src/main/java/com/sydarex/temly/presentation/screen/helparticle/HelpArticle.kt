package com.sydarex.temly.presentation.screen.helparticle

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.sydarex.temly.R
import kotlinx.serialization.Serializable

/**
 * The help articles in table-of-contents order; Previous/Next step through this order. Saved by
 * name in the help screen's state.
 */
@Serializable
enum class HelpArticle(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int) {
    ImportOfFile(R.drawable.ic_help_article_import_of_file, R.string.help_article_title_import_of_file),
    Presets(R.drawable.ic_help_article_presets, R.string.help_article_title_presets),
    GradesAndIntervals(R.drawable.ic_help_article_grades_and_intervals, R.string.help_article_title_grades_and_intervals),
    MotivationalTimer(R.drawable.ic_help_article_motivational_timer, R.string.help_article_title_motivational_timer),
    ZennoNo(R.drawable.ic_help_article_zenno_no, R.string.help_article_title_zenno_no),
    Backup(R.drawable.ic_help_article_backup, R.string.help_article_title_backup)
}
