/*
 * An injectable class that holds no state and has no members.
 */
package velrato.android.common.domain.model.user

import javax.inject.Inject

class UserMapper @Inject constructor()
