package io.drarino.common.services.auth

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Реализация AES шифрования в режиме CBC с PKCS7 паддингом и заданным начальным вектором
 */
internal data class DefaultAES(
	override val text: String,
	val key: String,
	val iv: String) : AES {

	override fun encrypt(): String {
		return try {
			// получаем байтовое представление шифруемых данных, ключа и начального вектора
			val data = text.toByteArray()
			val keyData = key.toByteArray()
			val ivData = iv.toByteArray()
			// инициализируем шифратор
			val keySpec = SecretKeySpec(keyData, "AES")
			val ivParameterSpec = IvParameterSpec(ivData)
			// выполняем шифровку
			val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
			val result = cipher.doFinal(data)
			// отдаем зашифрованное данное в base 64
			Base64.encodeToString(result, Base64.NO_WRAP)
		} catch (e: Throwable) {
			// отдаем пустую строку, если не удалось выполнить шифровку
			""
		}
	}
}
