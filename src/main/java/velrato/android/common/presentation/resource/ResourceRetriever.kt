/*
 * Resolves string resources through the injected context.
 */
package velrato.android.common.presentation.resource

import android.content.Context
import javax.inject.Inject

class ResourceRetriever @Inject constructor(private val context: Context) {
    fun getString(resId: Int): String = context.getString(resId)
}
