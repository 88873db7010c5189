// Stand-in for AppMetrica (com.yandex.metrica, an analytics service that needs an account's API key and Yandex's
// servers, neither of which can be had here; the served SDK refuses the app's placeholder key at start). It keeps
// what the app reports in memory instead of sending it.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import com.yandex.metrica.profile.UserProfile

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder internal constructor(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    /** Events reported since activation: name and parameters. */
    val events = mutableListOf<Pair<String, Map<String, Any>?>>()
    var userProfileId: String? = null
        private set
    val userProfile = mutableMapOf<String, Any>()
    var config: YandexMetricaConfig? = null
        private set

    @JvmStatic fun activate(context: Context, config: YandexMetricaConfig) {
        this.config = config
        events.clear()
        userProfile.clear()
        userProfileId = null
    }

    @JvmStatic fun enableActivityAutoTracking(application: Application) {}

    @JvmStatic fun reportEvent(eventName: String) = reportEvent(eventName, null)

    @JvmStatic fun reportEvent(eventName: String, attributes: Map<String, Any>?) {
        synchronized(events) { events.add(eventName to attributes) }
    }

    @JvmStatic fun setUserProfileID(profileID: String?) {
        userProfileId = profileID
    }

    @JvmStatic fun reportUserProfile(profile: UserProfile) {
        synchronized(userProfile) { userProfile.putAll(profile.attributes) }
    }
}
