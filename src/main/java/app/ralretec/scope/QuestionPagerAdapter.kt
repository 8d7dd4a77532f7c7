/*
 * Backs a ViewPager2 with one QAEditorFragment per question id, using each id as its own stable
 * item id so FragmentStateAdapter can match saved fragments to questions after the list changes.
 */
package app.ralretec.scope

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.sydarex.temly.presentation.screen.ralretec.qaeditor.QAEditorFragment

class QuestionPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    var questionIds: List<Long> = listOf()
        private set

    /**
     * Lists are compared by content, so submitting an equal list skips the full
     * notifyDataSetChanged refresh.
     */
    fun submitQuestionIds(questionIds: List<Long>) {
        if (questionIds != this.questionIds) {
            this.questionIds = questionIds
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return questionIds.size
    }

    override fun getItemId(position: Int): Long {
        return questionIds[position]
    }

    override fun containsItem(itemId: Long): Boolean {
        return questionIds.contains(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        val questionId: Long = questionIds[position]
        return QAEditorFragment.newInstance(questionId)
    }
}
