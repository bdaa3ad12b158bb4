/*
 * Base fragment for flow steps. onCreateView builds a vertical layout holding a title, a content
 * area that stretches and a button, and subclasses fill these in through the setters.
 */
package velrato.android.common.presentation.screen.breadcrumbfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.android.common.data.analytics.AnalyticsScreen

/**
 * One step of a flow: a title, the step's content and a button that closes the step. The host that
 * implements [Listener] goes on to the next step.
 */
abstract class BreadCrumbFragment : Fragment() {

    interface Listener {
        fun goToNextStep()
    }

    var listener: Listener? = null
    lateinit var titleView: TextView
    lateinit var contentView: FrameLayout
    lateinit var button: Button

    abstract fun getAnalyticsScreen(): AnalyticsScreen

    abstract fun close()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the host does not implement Listener, this stays null and the step has no one to
        // advance.
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = LinearLayout(inflater.context).apply {
        orientation = LinearLayout.VERTICAL
        titleView = TextView(context).apply { textSize = 22f }.also { addView(it) }
        // Width is match parent and height is 0 with weight 1, so the content takes whatever
        // height the title and button leave.
        contentView = FrameLayout(context).also { addView(it, LinearLayout.LayoutParams(-1, 0, 1f)) }
        // The button only calls close(); moving on is left to the subclass.
        button = Button(context).apply { setOnClickListener { close() } }.also { addView(it) }
    }

    /**
     * These setters need onCreateView to have run first; before that, the lateinit views throw.
     */
    fun setTitle(resId: Int) = titleView.setText(resId)

    fun setButtonText(resId: Int) = button.setText(resId)

    /**
     * This adds rather than replaces, so a second call stacks another view in the frame.
     */
    fun setContentView(view: View) = contentView.addView(view)
}
