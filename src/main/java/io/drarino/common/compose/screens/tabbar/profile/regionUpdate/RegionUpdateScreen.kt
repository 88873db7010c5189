/*
 * A region picker screen: it lists the user's regions with stored fuel volumes, lets the user
 * highlight one and saves it as their location. onCreate combines the user settings, the locations
 * list and the fuel storage into a rebuild of the models list and the current region id. A tap on
 * a row sets regionIdHighlighted and recomputes isUpdateEnabled, which in turn animates the height
 * of the bottom panel and the opacity of the FAQ link. The save button calls locationSave, which
 * sets isUpdateProcessing until userService reports back; row taps are ignored during that time.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function3

internal class RegionUpdateScreen: ScreenInterface() {

    override val tag = ScreenTag.REGION_UPDATE

    /**
     * Both animations follow isUpdateEnabled: the bottom panel moves between 60.dp and 130.dp and
     * the FAQ link between fully hidden and fully visible whenever the highlighted region differs
     * from the current one.
     */
    override val content: @Composable () -> Unit = {

        val animationHeight = animateDpAsState(
            targetValue = if (isUpdateEnabled) 130.dp else 60.dp
        )
        val animationAlpha = animateFloatAsState(
            targetValue = if (isUpdateEnabled) 1F else 0F
        )

        NavigationBlueContent(
            title = title,
            content = {

                Column(
                    modifier = Modifier.fillMaxSize()
                ) {

                    // weight(1F) gives the list whatever height the animated bottom panel leaves,
                    // so the list shrinks as the panel grows.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1F)
                    ) {

                        // Nothing is drawn until the first combined emission in onCreate fills
                        // models.
                        if (models.isEmpty()) return@Box

                        LazyScreenContent(
                            content = {

                                item {

                                    Spacer(modifier = Modifier.height(20.dp))
                                    RegionUpdateHintContent(hint = hintTop)
                                    Spacer(modifier = Modifier.height(15.dp))
                                }
                                items(models) { model ->

                                    RegionUpdateItem(
                                        model = model,
                                        compareId = regionIdHighlighted,
                                        onClick = {

                                            if (!isUpdateProcessing) {

                                                // Rows are locked while a save is in flight, so the
                                                // id being sent cannot change under it. Picking the
                                                // current region again turns isUpdateEnabled back to
                                                // false and collapses the panel.
                                                regionIdHighlighted = model.id
                                                isUpdateEnabled = regionIdCurrent != regionIdHighlighted
                                            }
                                        }
                                    )
                                }
                                item {

                                    Spacer(modifier = Modifier.height(15.dp))
                                    RegionUpdateHintContent(hint = hintBottom)
                                    Spacer(modifier = Modifier.height(20.dp))
                                }
                            }
                        )
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(animationHeight.value),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        // The button's enabled state depends only on isUpdateProcessing, not on
                        // isUpdateEnabled, so it can be pressed even when the highlighted region
                        // equals the current one.
                        PrimaryButton(
                            text = save,
                            isEnabled = !isUpdateProcessing,
                            isProcessing = isUpdateProcessing,
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .padding(top = 20.dp, bottom = 10.dp),
                            onClick = { locationSave() }
                        )

                        HyperlinkButton(
                            text = faq,
                            textStyle = LocalTextStyle.current.copy(
                                fontFamily = Helvetica,
                                fontSize = 13.sp,
                                color = Color.White,
                                textAlign = TextAlign.Center
                            ),
                            modifier = Modifier
                                .alpha(animationAlpha.value)
                                .fillMaxWidth(),
                            hyperlink = faqLink
                        )
                    }
                }
            },
            onBack = {}
        )
    }

    override val params: Map<String, String>
        get() {

            // Reads the stored settings directly, falling back to the default location id when
            // settings or their preferences carry no locationId.
            val locationId = Model.shared.preferences.userSettings.value.preferences?.locationId
                ?: Model.shared.preferences.defaultLocationId

            return mapOf("locationId" to locationId)
        }

    /**
     * Each text is localized once, when the screen object is built.
     */
    private var title = Model.shared.localizationService.localizeTextKey("regions_change_title")
    internal var hintTop = Model.shared.localizationService.localizeTextKey("regions_change_topHint")
    internal var hintBottom = Model.shared.localizationService.localizeTextKey("regions_change_bottomHint")
    internal var faq = Model.shared.localizationService.localizeTextKey("regions_change_faq")
    internal var faqLink = Model.shared.localizationService.localizeTextKey("regions_faq_url")
    internal var save = Model.shared.localizationService.localizeTextKey("regions_change_select")

    /**
     * Derived state: true only while regionIdHighlighted differs from regionIdCurrent. It is
     * recomputed on each row tap and on each settings emission.
     */
    internal var isUpdateEnabled by mutableStateOf(false)
    var isUpdateProcessing by mutableStateOf(false)
        private set

    /**
     * Stays empty until the first combined emission, which sets it from the settings or the
     * default location id.
     */
    var regionIdCurrent by mutableStateOf("")
        private set
    internal var regionIdHighlighted by mutableStateOf("")

    var models by mutableStateOf(listOf<RegionUpdateItemModel>())
        private set

    override fun onCreate() {
        super.onCreate()

        // combineLatest emits only once each of the three sources has produced a value, then again
        // on any later change. distinctUntilChanged skips repeated equal values from a source.
        disposeBag.add(

            Observable.combineLatest(
                Model.shared.preferences.userSettings.observable.distinctUntilChanged(),
                Model.shared.preferences.locations.observable.distinctUntilChanged(),
                Model.shared.preferences.userFuelStorage.observable.distinctUntilChanged(),
                Function3 { settings, locations, storage -> Triple(settings, locations, storage) }
            )
            .subscribe { response ->

                val settings = response.first
                val locations = response.second.locations
                val storageItems = response.third.embedded?.fuelStorageItems ?: listOf()

                val locationIdCurrent = settings.preferences?.locationId
                    ?: Model.shared.preferences.defaultLocationId
                regionIdCurrent = locationIdCurrent
                // Only the first emission, while no region is highlighted, seeds the highlight. A
                // region the user has picked survives later emissions. Once settings report that
                // region as current, isUpdateEnabled drops back to false.
                if (regionIdHighlighted.isBlank()) regionIdHighlighted = locationIdCurrent
                isUpdateEnabled = regionIdCurrent != regionIdHighlighted

                val storageMap = mutableMapOf<String, Double>()

                storageItems.forEach { item ->

                    val liters = item.totalLiters ?: 0.0
                    val regionId = item.locationId

                    if (regionId != null && liters > 0.0) {

                        // Litres are summed per region. For example, two items of 10.0 and 5.5 for
                        // region A give 15.5. Items without a locationId, or with zero or missing
                        // litres, are left out of the map.
                        storageMap[regionId] = (storageMap[regionId] ?: 0.0) + liters
                    }
                }

                val text = Model.shared.localizationService.localizeTextKey("litersSymbol")
                // Current region first, then regions holding fuel, then the default order
                val sortOrder = mutableListOf<String>().apply {
                    // The current id is always first, even if it is missing from locations. The
                    // later filters use the list's own contains so that no id appears twice.
                    add(locationIdCurrent)
                    addAll(storageMap.keys.filter { !contains(it) }.filter { locations.contains(it) })
                    addAll((settings.defaults?.sortOrderLocationIds ?: listOf()).filter { !contains(it) }.filter { locations.contains(it) })
                }

                // Order example: the current region is b, storage holds a then c (the map keeps
                // insertion order), the defaults are [e, a], and the locations are [a, b, c, d,
                // e]. That gives sortOrder [b, a, c, e], and the leftover d follows it.
                models = sortOrder.map { id ->

                    val name = Model.shared.localizationService.localizeTextKey("regions_locations_${id}")

                    val liters = storageMap[id] ?: 0.0
                    // Regions without fuel get an empty volume text, not "0".
                    val litersText = if (liters > 0.0) DecimalFormatter.format(liters) + " " + text else ""

                    RegionUpdateItemModel.create(id, name, litersText)
                } + locations.filter { !sortOrder.contains(it) }.sorted().map { id ->

                    val name = Model.shared.localizationService.localizeTextKey("regions_locations_${id}")
                    // Because of operator precedence, sortedWith applies only to this leftover
                    // list after its natural sort. The prioritised head list keeps its order.
                    RegionUpdateItemModel.create(id, name, "")
                }.sortedWith(RegionUpdateScreenOnCreate2AcceptComparator())
            }
        )
    }

    /**
     * Sends the highlighted id to userService and shows the button as processing meanwhile. The
     * rows above stay locked until that call emits.
     */
    internal fun locationSave() {

        isUpdateProcessing = true

        disposeBag.add(

            Model.shared.userService.updateLocation(regionIdHighlighted)
                .subscribe {

                    // Cleared on the call's emission. The new current region reaches this screen
                    // through the userSettings stream in onCreate.
                    isUpdateProcessing = false
                }
        )
    }
}
