package fr.drarefen.core

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES encryption of LocalDataManager's entries, as Base64 text.
 *
 * Encoding is deterministic: the same key and text always give the same result, so an encoded
 * entry name can be encoded again to look its entry up.
 */
object CryptUtils {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val BASE_KEY_SIZE = 32

    /**
     * A new random base key, as Base64. It is stored once and turned into the working key by
     * [createKey].
     */
    fun generateBaseKey(): String {
        val bytes = ByteArray(BASE_KEY_SIZE)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * The working key derived from a base key (SHA-256 of it), as Base64. A null base key is read
     * as empty.
     */
    fun createKey(baseKey: String?): String {
        val digest = MessageDigest.getInstance("SHA-256").digest((baseKey ?: "").toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }

    /**
     * Encrypts value with key (from [createKey]). The IV is derived from the key, which keeps the
     * result the same for the same text.
     */
    fun encode(key: String, value: String): String {
        val encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    /**
     * Decrypts what [encode] gave with the same key. Null, or text that this key cannot decrypt,
     * gives null.
     */
    fun decode(key: String, value: String?): String? {
        if (value == null) return null
        return try {
            val decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP))
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun cipher(mode: Int, key: String): Cipher {
        val keyBytes = Base64.decode(key, Base64.NO_WRAP)
        val iv = MessageDigest.getInstance("MD5").digest(keyBytes)
        return Cipher.getInstance(TRANSFORMATION).apply {
            init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
        }
    }
}
