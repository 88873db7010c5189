/*
 * Encrypts a held text; default() builds a DefaultAES from the text, key and iv.
 */
package io.drarino.common.services.auth

interface AES {
    companion object {
        fun default(text: String, key: String, iv: String): AES {
            return DefaultAES(text, key, iv)
        }
    }
    val text: String
    fun encrypt(): String
}
