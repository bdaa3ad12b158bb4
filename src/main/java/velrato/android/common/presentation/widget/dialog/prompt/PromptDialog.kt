/*
 * Wraps an AlertDialog with OK and cancel buttons. OK runs onPositive and then tells the optional
 * listener; cancel only tells the listener.
 */
package velrato.android.common.presentation.widget.dialog.prompt

import android.content.Context
import androidx.appcompat.app.AlertDialog

class PromptDialog(context: Context, title: Int, question: Int, cancelButton: Int, onPositive: () -> Unit) {

    interface OnPromptResultListener {
        fun onPromptPositiveResult()

        fun onPromptNegativeResult()
    }

    /**
     * Optional: without a listener, either button still closes the dialog.
     */
    private var listener: OnPromptResultListener? = null

    val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(question)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            onPositive()
            // Called after onPositive, so whatever onPositive does has already happened.
            listener?.onPromptPositiveResult()
        }
        .setNegativeButton(cancelButton) { _, _ -> listener?.onPromptNegativeResult() }
        .create()

    fun setOnPromptResultListener(listener: OnPromptResultListener) {
        this.listener = listener
    }

    fun show() = dialog.show()
}
