package velrato.android.common.domain.encryption

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

/**
 * AES-256 in CBC mode, keyed with the SHA-256 of the app's key; the text is the Base64 of a
 * random 16-byte IV followed by the cipher text.
 */
class CryptLib @Inject constructor() {

    fun encrypt(text: String): String {
        // A new random IV on each call makes equal texts encrypt differently. It is sent in front
        // of the cipher text.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // SHA-256 yields 32 bytes, hence AES-256.
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(KEY.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    private companion object {
        const val KEY = "velrato-club-member-connect"
    }
}
