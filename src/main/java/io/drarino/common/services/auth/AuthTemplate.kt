package io.drarino.common.services.auth

/**
 * Шаблоны отправляемых пользователю сообщений для аутентификации/регистрации
 */
enum class AuthTemplate(val string: String) {
    /**
     * Общий шаблон подтверждения
     */
    AUTH_CONFIRM_CODES("auth-confirm-code")
}
