// Stand-in for Yandex MapKit (no registry here serves it): MapKitFactory and the MapKit instance only take the
// API key, initialize and onStart/onStop calls, and do nothing with them.
package com.yandex.mapkit

import android.content.Context

object MapKitFactory {
    private val instance = MapKit()

    @JvmStatic fun setApiKey(apiKey: String) {}
    @JvmStatic fun initialize(context: Context) {}
    @JvmStatic fun getInstance(): MapKit = instance
}

class MapKit internal constructor() {
    fun onStart() {}
    fun onStop() {}
}
