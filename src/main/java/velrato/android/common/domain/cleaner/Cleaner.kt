/*
 * An injectable class that holds no state and has no members.
 */
package velrato.android.common.domain.cleaner

import javax.inject.Inject

class Cleaner @Inject constructor()
