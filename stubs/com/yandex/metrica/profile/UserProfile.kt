// Stand-in for AppMetrica's user profile (see com/yandex/metrica/YandexMetrica.kt): the custom attributes the app sets.
package com.yandex.metrica.profile

class UserProfile private constructor(val attributes: Map<String, Any>) {
    class Builder internal constructor() {
        private val attributes = mutableMapOf<String, Any>()

        fun apply(update: UserProfileUpdate) = apply { attributes[update.key] = update.value }

        fun build() = UserProfile(attributes.toMap())
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class UserProfileUpdate internal constructor(val key: String, val value: Any)

object Attribute {
    /**
     * Only withValue exists here; AppMetrica's BooleanAttribute also offers withValueIfUndefined
     * and withValueReset.
     */
    class BooleanAttribute internal constructor(private val key: String) {
        fun withValue(value: Boolean) = UserProfileUpdate(key, value)
    }

    @JvmStatic fun customBoolean(key: String) = BooleanAttribute(key)
}
