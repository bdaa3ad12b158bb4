package velrato.android.common.extensions

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.fadeIn(duration: Long) {
    alpha = 0f
    visible()
    animate().alpha(1f).setDuration(duration).start()
}

/**
 * Keeps the view's content below the status bar by adding the bar's height to its top padding.
 */
fun View.applyStatusBarPadding() {
    val top = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(top = top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
}

/**
 * Keeps the list's last items clear of the navigation bar and of the given bar that lies over it.
 */
fun RecyclerView.bindBottomNavigationBarPadding(bar: View) {
    clipToPadding = false
    bar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        updatePadding(bottom = context.getNavigationBarHeight() + if (bar.visibility == View.VISIBLE) bar.height else 0)
    }
}

fun RecyclerView.applyListDefaults() {
    setHasFixedSize(false)
    overScrollMode = View.OVER_SCROLL_NEVER
}

/**
 * Keeps the last content of a scrolling view clear of the floating action button over it.
 */
fun ViewGroup.avoidActionButton() {
    clipToPadding = false
    updatePadding(bottom = paddingBottom + (resources.displayMetrics.density * 88).toInt())
}

fun Context.getNavigationBarHeight(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * Ignores clicks on the view that come within intervalMillis of the last accepted one.
 */
fun setOnThrottledClickListener(intervalMillis: Long, view: View, action: () -> Unit) {
    var last = 0L
    view.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= intervalMillis) {
            last = now
            action()
        }
    }
}

/**
 * Shows the fragment in the given container, over the screen's content.
 */
fun Fragment.showBottomSheet(container: ViewGroup) {
    if (isAdded) return
    (container.context as FragmentActivity).supportFragmentManager.beginTransaction()
        .add(container.id, this)
        .commit()
}

/**
 * Runs the work on Rx's IO threads and delivers the results on the main thread.
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
