/*
 * Builds AlertDialogs and a PromptDialog on the injected activity without showing them. Each
 * AlertDialog comes from the builder helper, and only the prompt logs analytics.
 */
package velrato.android.common.presentation.widget.dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsInteractor
import velrato.android.common.presentation.widget.dialog.prompt.PromptDialog
import javax.inject.Inject

class DialogFactory @Inject constructor(private val activity: FragmentActivity, private val analyticsInteractor: AnalyticsInteractor) {

    /** A prompt; the event, when given, is logged when the user confirms. */
    fun j(event: AnalyticsEvent?, resTitle: Int, resQuestion: Int, resCancelButton: Int) =
        PromptDialog(activity, resTitle, resQuestion, resCancelButton) { event?.let { analyticsInteractor.logEvent(it) } }

    /**
     * A title and a message, with an OK button that only closes the dialog.
     */
    fun i(title: Int, description: Int): AlertDialog = builder().setTitle(title).setMessage(description).setPositiveButton(android.R.string.ok, null).create()

    /** A title alone; the argument, when given, is filled into it. */
    fun e(title: Int, titleArgument: Int?): AlertDialog =
        builder().setTitle(activity.getString(title, titleArgument?.let { activity.getString(it) })).setPositiveButton(android.R.string.ok, null).create()

    /**
     * onItemClicked gets the index in items of the tapped entry; with a null title, no title is
     * set.
     */
    fun showList(items: ArrayList<String>, onItemClicked: (Int) -> Unit, title: Int?): AlertDialog =
        builder().apply { title?.let { setTitle(it) } }.setItems(items.toTypedArray()) { _, which -> onItemClicked(which) }.create()

    private fun builder() = AlertDialog.Builder(activity)
}
