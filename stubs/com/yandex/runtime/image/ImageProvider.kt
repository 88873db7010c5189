// Stand-in for Yandex MapKit's runtime (no registry here serves it): an ImageProvider only remembers where the
// image came from, a drawable resource id or a bitmap; nothing is decoded or drawn.
package com.yandex.runtime.image

import android.content.Context
import android.graphics.Bitmap

class ImageProvider private constructor(val resourceId: Int?, val bitmap: Bitmap?) {
    companion object {
        @JvmStatic fun fromResource(context: Context, resourceId: Int): ImageProvider = ImageProvider(resourceId, null)
        @JvmStatic fun fromBitmap(bitmap: Bitmap): ImageProvider = ImageProvider(null, bitmap)
    }
}
