/*
 * Fetches text and fuel-type translation maps for the device language from the network, caches
 * non-empty results in preferences and serves lookups from memory. onCreate and updateLocalization
 * trigger the loads. localizeTextKey and localizeFuelKey read the in-memory maps and refill them
 * from the preference cache while they are empty, so lookups still work offline once any load has
 * succeeded.
 */
package io.drarino.common.services.localization

import android.content.Context
import io.drarino.common.model.Model
import io.drarino.common.preferences.helpers.PreferencesMap
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Locale

class LocalizationService(private val context: Context) : ServiceInterface {

    private var disposeBag = CompositeDisposable()

    private var textLocalization = mapOf<String, String>()
    private var fuelLocalization = mapOf<String, String>()

    override fun onCreate() {
        // combineLatest only serves to subscribe to both loads at once; the combiner discards the
        // maps because each load stores its own result in doOnNext.
        disposeBag.add(
            Observable.combineLatest(loadTextLocalization(), loadFuelLocalization()) { _, _ ->}
                .subscribe()
        )
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    fun updateLocalization() {
        disposeBag.add(loadTextLocalization().subscribe())
        disposeBag.add(loadFuelLocalization().subscribe())
    }

    fun localizeTextKey(key: String): String {
        if (textLocalization.isEmpty()) {
            textLocalization = Model.shared.preferences.cacheForTextLocalizations.value.map
        }

        // Falls back to a string resource named by the key, then to the key itself: an unknown key
        // "foo" gets id 0 and returns "foo". The inner return exits the whole method.
        return textLocalization[key] ?: run {
            val resourceId = Model.shared.resources.getStringResId(key)
            return if (resourceId > 0) context.getString(resourceId) else key
        }
    }

    fun localizeFuelKey(key: String): String {
        if (fuelLocalization.isEmpty()) {
            fuelLocalization = Model.shared.preferences.cacheForFuelLocalizations.value.map
        }
        return fuelLocalization[key] ?: key
    }

    private fun loadTextLocalization(): Observable<Map<String, String>> =
        Model.shared.network.api.getLocalization(Locale.getDefault().language)
            .retry(2)
            .onErrorReturn { mapOf() }
            .toObservable()
            .doOnNext {
                // An empty map, from failure or an empty response, is skipped, so the previous
                // cache and in-memory map stay in place.
                if (it.isNotEmpty()) {
                    Model.shared.preferences.cacheForTextLocalizations.value = PreferencesMap(it)
                    textLocalization = it
                }
            }

    private fun loadFuelLocalization(): Observable<Map<String, String>> =
        Model.shared.network.api.getLocalizationFuelTypes(Locale.getDefault().language)
            .retry(2)
            .onErrorReturn { mapOf() }
            .toObservable()
            .doOnNext {
                if (it.isNotEmpty()) {
                    Model.shared.preferences.cacheForFuelLocalizations.value = PreferencesMap(it)
                    fuelLocalization = it
                }
            }

}
