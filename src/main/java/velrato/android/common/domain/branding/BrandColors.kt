/*
 * Two injectable classes that hold no state and have no members.
 */
package velrato.android.common.domain.branding

import javax.inject.Inject

class AccentColor @Inject constructor()

class PrimaryColor @Inject constructor()
