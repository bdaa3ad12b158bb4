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

fun View.applyStatusBarPadding() {
    // Read once, outside the listener, so each new inset is added to the original padding instead
    // of piling up.
    val top = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(top = top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
}

/** Keeps the list's last items clear of the navigation bar and of the given bar. */
fun RecyclerView.bindBottomNavigationBarPadding(bar: View) {
    clipToPadding = false
    // Recomputed on each layout of the bar, so hiding or resizing it takes effect after its next
    // layout.
    bar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        updatePadding(bottom = context.getNavigationBarHeight() + if (bar.visibility == View.VISIBLE) bar.height else 0)
    }
}

fun RecyclerView.applyListDefaults() {
    overScrollMode = View.OVER_SCROLL_NEVER
}

/** Keeps the end of the scrolling content clear of the button over it. */
fun ViewGroup.avoidActionButton() {
    clipToPadding = false
    // 88 dp in pixels; at density 2.0 that adds 176 px. Each call adds the amount again.
    updatePadding(bottom = paddingBottom + (resources.displayMetrics.density * 88).toInt())
}

fun Context.getNavigationBarHeight() =
    resources.getIdentifier("navigation_bar_height", "dimen", "android").let { if (it > 0) resources.getDimensionPixelSize(it) else 0 }

/** Ignores the clicks that come within intervalMillis of the last one taken. */
fun setOnThrottledClickListener(intervalMillis: Long, view: View, action: () -> Unit) {
    // Starting at -intervalMillis lets the first click through even soon after boot.
    var last = -intervalMillis
    view.setOnClickListener {
        if (SystemClock.elapsedRealtime() - last >= intervalMillis) {
            last = SystemClock.elapsedRealtime()
            action()
        }
    }
}

/** Shows the fragment over the screen's content, in the given container. */
fun Fragment.showBottomSheet(container: ViewGroup) {
    // The container's context must be a FragmentActivity. isAdded keeps a second call from adding
    // it again.
    if (!isAdded) (container.context as FragmentActivity).supportFragmentManager.beginTransaction().add(container.id, this).commit()
}

fun <T> Observable<T>.applySchedulers(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
