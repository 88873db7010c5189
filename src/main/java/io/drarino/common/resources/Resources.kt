/*
 * Wraps a Context to look up app resource ids by name, read the screen width in dp, check whether
 * another app is installed and enabled, and preload remote images into Coil's cache.
 * startImageCaching subscribes to three streams from Model.shared and enqueues one Coil request
 * per image path in every new non-empty list. All three subscriptions are held in disposeBag.
 */
package io.drarino.common.resources

import android.content.Context
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.request.ImageRequest
import io.drarino.common.model.Model
import io.reactivex.rxjava3.disposables.CompositeDisposable

class Resources(val context: Context) {

    private var disposeBag = CompositeDisposable()

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this app's package,
     * so both public lookups return 0 for unknown names.
     */
    private fun getResourceId(name: String, type: String): Int {
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    fun getStringResId(name: String): Int {
        return getResourceId(name, "string")
    }

    fun getDrawableResId(name: String): Int {
        return getResourceId(name, "drawable")
    }

    fun getScreenWidthInDp(): Dp {
        return context.resources.configuration.screenWidthDp.dp
    }

    /**
     * Gives false when the package is not installed, because getApplicationInfo throws, and also
     * when it is installed but disabled.
     */
    fun canOpen(packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (t: Throwable) {
            false
        }
    }

    fun startImageCaching() {
        disposeBag.add(Model.shared.preferences.settings
            .observable
            .map { it.pictures.values }
            .filter { it.isNotEmpty() }
            .distinctUntilChanged()
            .subscribe {
                it.forEach { cacheImage(it) }
            }
        )
        disposeBag.add(Model.shared.preferences.userSettings
            .observable
            .map { it.partner?.products ?: emptyList() }
            .map { products -> products.flatMap { it.images.values }.distinct() }
            .filter { it.isNotEmpty() }
            .distinctUntilChanged()
            .subscribe {
                it.forEach { cacheImage(it) }
            }
        )
        disposeBag.add(Model.shared.productsService.products
            .observable
            .map { products -> products.flatMap { it.extra.images.values }.distinct() }
            .filter { it.isNotEmpty() }
            .distinctUntilChanged()
            .subscribe {
                it.forEach { cacheImage(it) }
            }
        )
    }

    // Preloads the image into Coil's cache
    private fun cacheImage(imagePath: String) {
        // enqueue runs asynchronously, and with no target the request only fills Coil's caches.
        ImageRequest.Builder(context).data(imagePath).build().apply {
            Coil.imageLoader(context).enqueue(this)
        }
    }
}
