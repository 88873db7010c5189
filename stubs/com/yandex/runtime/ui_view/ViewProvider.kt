// Stand-in for Yandex MapKit's runtime (no registry here serves it): a ViewProvider only holds the Android view
// that a placemark or cluster shows as its icon; nothing is rendered.
package com.yandex.runtime.ui_view

import android.view.View

class ViewProvider(val view: View)
