package io.drarino.common.helpers

import io.drarino.common.model.Model
import io.drarino.common.network.entities.TurboError

/**
 * Класс исключения, хранящий ошибки с бэка.
 */
data class TurboException(val statusCode: Int, val error: TurboError): Exception() {

    /**
     * Признак того, что эта ошибка из категори "банковских операций".
     */
    @get:JvmName("getIsBankError")
    val isBankError get() = Model.shared.preferences.defaultAcquiringErrorCodes.contains(error.error)

    /**
     * Ключ локализации для этого исключения.
     */
    val apiErrorKey get() = "errors_api_${error.error}"

    /**
     * Локализованное сообщение об ошибке с бэка.
     */
    val apiErrorDescription get() = Model.shared.localizationService.localizeTextKey(apiErrorKey)
}
