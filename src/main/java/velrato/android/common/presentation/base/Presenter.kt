package velrato.android.common.presentation.base

import kotlinx.coroutines.MainScope

/**
 * Base of the presenters: the scope their coroutines run in, on the main thread.
 */
abstract class Presenter {
    val scope = MainScope()
}
