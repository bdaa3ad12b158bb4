/*
 * Gives each presenter a coroutine scope whose work runs on the main thread.
 */
package velrato.android.common.presentation.base

import kotlinx.coroutines.MainScope

abstract class Presenter {
    val scope = MainScope()
}
