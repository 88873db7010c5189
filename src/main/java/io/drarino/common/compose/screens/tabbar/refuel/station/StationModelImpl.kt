/*
 * Drives a fuel-station screen by turning each GasStation emitted on the relay into pump models,
 * prices, liter and ruble limits, a filtered preset list and a styled title. It also keeps the
 * selected amount in liters and rubles in step with the slider and presets. startPing reloads the
 * station on a timer and feeds it back into the same relay, so the init subscription recomputes
 * everything. Picking a pump leads through checks to confirmAction, which splits the liters across
 * payment sources and then validates them or starts a session. Other screens resume pinging
 * through their callbacks by setting isPingActive.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.jakewharton.rxrelay3.BehaviorRelay
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.helpers.roundedByDefault
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionModel
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed.SessionFailedModel
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed.SessionFailedScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.customEdit.CustomEditModel
import io.drarino.common.compose.screens.tabbar.refuel.station.customEdit.CustomEditScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit.FulltankEditModel
import io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit.FulltankEditScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm.ConfirmPayType
import io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm.StationConfirmModel
import io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm.StationConfirmScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant.StationDistantModel
import io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant.StationDistantScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingInplacePayment
import io.drarino.common.network.entities.FuelingMixedBalanceLiters
import io.drarino.common.network.entities.FuelingMixedDigitalLiters
import io.drarino.common.network.entities.FuelingMixedPaidLiters
import io.drarino.common.network.entities.FuelingMixedPut
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.GasStationPumpStatus
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.UserSettingsRefuelPreset
import io.drarino.common.network.entities.UserSettingsRefuelPresetType
import io.drarino.common.network.entities.UserSettingsRefuelPresetUnit
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.isBalance
import io.drarino.common.network.entities.isCorporateCard
import io.drarino.common.network.entities.location
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * As a data class, its equality, hashCode and copy cover only the four constructor properties; all
 * the screen state below sits outside them.
 */
data class StationModelImpl(
	override val stationId: String,
	override val fuelType: String,
	override var paymentOption: PaymentOption,
	override val observable: BehaviorRelay<GasStation>
): StationModel {

	override var annotatedTitle by mutableStateOf(AnnotatedString(""))
	override var annotatedWarning by mutableStateOf(AnnotatedString(""))
	override var annotatedPumpHeader by mutableStateOf(AnnotatedString(""))
	override var annotatedLiters by mutableStateOf(AnnotatedString(""))
	override var annotatedPrice by mutableStateOf(AnnotatedString(""))
	override var warningIconResId by mutableStateOf(0)
	override var editIconResId by mutableStateOf(0)
	override var showHint by mutableStateOf(true)

	/**
	 * These limits are recomputed on every station emission, and the price limits are the liter
	 * limits times fuelPrice.
	 */
	override var fuelPrice by mutableStateOf(0.0)
	override var fuelAvailable by mutableStateOf(0.0)
	override var fuelMinimum by mutableStateOf(0.0)
	override var fuelMaximum by mutableStateOf(0.0)
	override var priceMinimum by mutableStateOf(0.0)
	override var priceMaximum by mutableStateOf(0.0)

	override var pumpModels by mutableStateOf<List<StationPumpModel>>(listOf())
	override var presetModels by mutableStateOf<List<StationPresetModel>>(listOf())
	override var presetSelected by mutableStateOf<StationPresetModel?>(null)

	/**
	 * Holds the current amount as a fraction between fuelMinimum and fuelMaximum; onSelectPreset
	 * writes it and onSliderChange reads it back.
	 */
	override var sliderValue by mutableStateOf(5.0F)
	/**
	 * These are plain fields, not Compose state, so the screen sees a changed amount only through
	 * annotatedLiters and annotatedPrice, which onSelectPreset rebuilds together with them.
	 */
	override var liters = 0.0
	override var price = 0.0

	/**
	 * stopPing swaps handlerBag, validationBag, disposeBag and routineBag for fresh instances.
	 * stationBag is never reassigned here, so the station subscription outlives stopPing.
	 */
	internal var handlerBag = CompositeDisposable()
	private var validationBag = CompositeDisposable()
	private var disposeBag = CompositeDisposable()
	private var routineBag = CompositeDisposable()
	private val stationBag = CompositeDisposable()

	/**
	 * Gates the ping loop: stopPing clears it, and only the retry callbacks handed to other
	 * screens set it back before calling startPing.
	 */
	internal var isPingActive = true
	/**
	 * Makes the saved preset selection happen once, on the first station emission, so later
	 * reloads do not override the user's choice.
	 */
	private var isFirstUpdate = true


	init {
		// Hides the hint after three seconds. The timer lives in disposeBag, so a stopPing before
		// then cancels it and leaves showHint true.
		disposeBag.add(Observable.timer(3L, TimeUnit.SECONDS).subscribe {
			showHint = false
		})

		val localization = Model.shared.localizationService
		val preferences = Model.shared.preferences
		val resService =  Model.shared.resources
		// Precondition: user settings must already be loaded, or the !! throws.
		val userSettings = preferences.userSettings.value!!

		warningIconResId = resService.getDrawableResId("ic_refuel_warning")
		editIconResId = resService.getDrawableResId("ic_refueling_edit")

		// Balance payments draw presets from litersPresets and other payments from inplacePresets,
		// keeping only PRESET entries. This list is built once here, while the limit filtering
		// below repeats for each station.
		val inplacePresets = userSettings.refuel?.inplacePresets ?: listOf()
		val litersPresets = userSettings.refuel?.litersPresets ?: listOf()
		val presets = ArrayList<UserSettingsRefuelPreset>()

		if (paymentOption.isBalance) {
			presets.addAll(litersPresets.filter {
				it.type == UserSettingsRefuelPresetType.PRESET
			})
		} else {
			presets.addAll(inplacePresets.filter {
				it.type == UserSettingsRefuelPresetType.PRESET
			})
		}

		// distinctUntilChanged skips a station equal to the previous one, so a reload with
		// unchanged data rebuilds nothing.
		stationBag.add(observable.distinctUntilChanged().subscribe { station ->
			val pumpModels = station.embedded.pumps.map {
				StationPumpModel.create(it, fuelType)
			}

			this.pumpModels = pumpModels

			// fill fuel prices & min/max limits
			val litersSymbol = localization.localizeTextKey("litersSymbol")
			val rublesSymbol = localization.localizeTextKey("rublesSymbol")

			val corporatePrices = station.embedded.discountCorporatePrices
			val regularPrices = station.embedded.prices

			// Corporate-card payments use the discount corporate price list. A fuel type missing
			// from the chosen list gives a price of 0.0.
			fuelPrice = when {
				paymentOption.isCorporateCard -> corporatePrices[fuelType] ?: 0.0
				else -> regularPrices[fuelType] ?: 0.0
			}

			val locationIdValue = preferences.locationIdValue
			val locationId = station.locationId ?: preferences.defaultLocationId
			val storageItems = preferences.stationStorage?.embedded?.fuelStorageItems ?: listOf()
			// Stored fuel counts only when the station's location, or the default location if it
			// has none, matches the user's current location id; otherwise nothing is available.
			fuelAvailable = if (locationIdValue == locationId) storageItems
				.firstOrNull {
					it.fuelType == fuelType && it.locationId == locationIdValue
				}
				?.totalLiters ?: 0.0 else 0.0

			preferences.availableFuel.accept(fuelAvailable)

			fuelMinimum = station.fuelingLimits[fuelType]?.min ?: 0.0
			// For balance payments the station maximum is also capped by the stored fuel; other
			// payments ignore storage.
			fuelMaximum = when (paymentOption.isBalance) {
				true -> min(station.fuelingLimits[fuelType]?.max ?: 0.0, fuelAvailable)
				else -> station.fuelingLimits[fuelType]?.max ?: 0.0
			}

			val fuelingLimits =
				preferences.userSettings.value!!.defaults?.fuelingLimits ?: preferences.defaultFuelingLimits

			// Narrows the range to the user's or the default limits. Example: station limits 2..60
			// with 30 liters stored on a balance payment give 2..30, and user limits 5..100 turn
			// that into 5..30, so priceMaximum at 50 per liter is 1500.
			fuelMinimum = max(fuelMinimum, fuelingLimits.min)
			fuelMaximum = min(fuelMaximum, fuelingLimits.max)

			priceMinimum = fuelMinimum * fuelPrice
			priceMaximum = fuelMaximum * fuelPrice

			// fill presets with options within min/max limits
			val tPresets = presets
				.sortedBy { it.priority }
				.filter {
					// Sorting by priority fixes the display order. A PRESET passes only if its
					// amount lies within the liter limits or, for ruble presets, within the price
					// limits; presets with no amount or with another unit are dropped.
					when (it.type) {
						UserSettingsRefuelPresetType.FULLTANK -> true
						UserSettingsRefuelPresetType.PRESET -> when (it.unit) {
							UserSettingsRefuelPresetUnit.LITERS -> it.amount?.let { amount ->
								amount >= fuelMinimum && amount <= fuelMaximum
							} ?: false
							UserSettingsRefuelPresetUnit.RUBLES -> it.amount?.let { amount ->
								amount >= priceMinimum && amount <= priceMaximum
							} ?: false
							else -> false
						}
						else -> false
					}
				}

			val currentPreset = preferences.refuelPresetFulltank.value!!
			// The saved fulltank preset always leads the list, followed by the filtered presets.
			this.presetModels = (listOf(currentPreset) + tPresets).map {
				StationPresetModel.create(it)
			}

			// select the saved preset on first update
			if (isFirstUpdate) {
				isFirstUpdate = false

				val userPreset = if (paymentOption.isBalance) {
					preferences.refuelPresetForBalance.value!!
				} else {
					preferences.refuelPresetForMoney.value!!
				}

				// A CUSTOM preset is never in presetModels, so it gets its own model. Other saved
				// presets are matched by equality, falling back to the first listed model and then
				// to a plain full-tank preset.
				val presetModel = if (userPreset.type == UserSettingsRefuelPresetType.CUSTOM) {
					StationPresetModel.create(userPreset)
				}
				else {
					this@StationModelImpl.presetModels.firstOrNull {
						it.preset == userPreset
					} ?: this@StationModelImpl.presetModels.firstOrNull() ?: StationPresetModel.create(
						UserSettingsRefuelPreset.fullTank()
					)
				}

				// Selecting here also writes the choice back to preferences, as onSelectPreset
				// always does.
				onSelectPreset(presetModel)
			}

			// generate title annotated
			val names = station.embedded.fuelTypeNames ?: mapOf()
			val name = localization.localizeFuelKey(fuelType)
			// A station-provided fuel name wins over the localized one.
			val model = names[fuelType] ?: name

			val title = buildAnnotatedString {
				withStyle(
					style = SpanStyle(
						color = Color.White,
						fontSize = 16.sp,
						fontWeight = FontWeight.Black
					)
				) {
					append("$model ")
				}
				withStyle(
					style = SpanStyle(
						color = Color.White,
						fontSize = 16.sp,
						fontWeight = FontWeight.Normal
					)
				) {
					// Balance payments show the available liters as a raw Double; other payments
					// show the formatted price per liter.
					if (paymentOption.isBalance) {
						append(": $fuelAvailable $litersSymbol")
					}
					else {
						append(": ${DecimalFormatter.format(fuelPrice)} $rublesSymbol/$litersSymbol")
					}
				}
			}

			annotatedTitle = title
		})
	}

	/**
	 * A ruble edit yields a RUBLES custom preset bounded by the price limits; any other unit edits
	 * liters within the fuel limits. The entered value returns through the callback into
	 * onSelectPreset, which clamps it again to the maximum.
	 */
	override fun onCustomEdit(unit: UserSettingsRefuelPresetUnit) {
		val model = when (unit) {
			UserSettingsRefuelPresetUnit.RUBLES -> {
				CustomEditModel.create(
					unit = UserSettingsRefuelPresetUnit.RUBLES,
					minimum = priceMinimum,
					maximum = priceMaximum
				) {
					val preset = UserSettingsRefuelPreset.custom(
						amount = it,
						unit = UserSettingsRefuelPresetUnit.RUBLES,
					)
					onSelectPreset(StationPresetModel.create(preset))
				}
			}

			else -> {
				CustomEditModel.create(
					unit = UserSettingsRefuelPresetUnit.LITERS,
					minimum = fuelMinimum,
					maximum = fuelMaximum
				) {
					val preset = UserSettingsRefuelPreset.custom(
						amount = it,
					)
					onSelectPreset(StationPresetModel.create(preset))
				}
			}
		}

		val screen = CustomEditScreen(model)
		Model.shared.router.screenPush(screen)
	}

	override fun onSliderChange(value: Float) {
		// Maps a 0..1 slider fraction to whole liters. Example: limits 5..45 and value 0.5 give 5
		// + 20 = 25 liters; rounding up near the top is capped at fuelMaximum.
		val decimal = value.toDouble() * (fuelMaximum - fuelMinimum)
		val liters = min((fuelMinimum + decimal).roundToInt().toDouble(), fuelMaximum)
		val preset = UserSettingsRefuelPreset.custom(liters)
		onSelectPreset(StationPresetModel.create(preset))
	}

	override fun onSelectPreset(presetModel: StationPresetModel) {
		val localization = Model.shared.localizationService
		val preferences = Model.shared.preferences

		// when selected again present fulltank editor
		if (presetModel == presetSelected) {
			if (presetModel.preset.type == UserSettingsRefuelPresetType.FULLTANK) {
				val model = FulltankEditModel.create(
					amount = presetModel.preset.amount ?: 0.0
				) { newAmount ->
					val newPreset = UserSettingsRefuelPreset.fullTank(newAmount)
					val newPresetModel = StationPresetModel.create(newPreset)

					// set new fulltank preset and update selection
					preferences.refuelPresetFulltank.value = newPreset
					onSelectPreset(newPresetModel)
				}

				val screen = FulltankEditScreen(model)
				Model.shared.router.screenPush(screen)
			}

			return
		}

		val levelsUpTo = localization.localizeTextKey("fueling_station_litersUpTo")
		val litersSymbol = localization.localizeTextKey("litersSymbol")
		val rublesSymbol = localization.localizeTextKey("rublesSymbol")
		val amountDecimal = presetModel.preset.amount ?: 0.0

		// A ruble preset fixes the price and derives liters; a liter preset does the reverse, each
		// clamped to its maximum first. Example: 1000 rubles at 52.5 per liter gives 19.047…
		// liters, floored below to 19.04, and with limits 5..45 the slider lands at (19.04 - 5) /
		// 40 ≈ 0.351.
		if (presetModel.preset.unit == UserSettingsRefuelPresetUnit.RUBLES) {
			price = min(amountDecimal, priceMaximum)
			liters = price / fuelPrice
		}
		else {
			liters = min(amountDecimal, fuelMaximum)
			price = liters * fuelPrice
		}

		// Only liters are floored to two decimals; price was set before this and keeps its
		// unfloored value.
		liters = floor(liters * 100) / 100
		sliderValue = ((liters - fuelMinimum) / (fuelMaximum - fuelMinimum)).toFloat()

		val isFulltank = presetModel.preset.type == UserSettingsRefuelPresetType.FULLTANK

		// Choosing a full-tank preset replaces the leading entry with this one and keeps only
		// PRESET entries after it, so a CUSTOM model never enters the list.
		if (isFulltank) {
			val tPresetModels = presetModels.filter {
				it.preset.type == UserSettingsRefuelPresetType.PRESET
			}

			presetModels = listOf(presetModel) + tPresetModels
		}

		val titleLiters = buildAnnotatedString {
			// Full-tank amounts are shown as upper bounds, with the "up to" prefix in both the
			// liter and the price titles.
			if (isFulltank) {
				withStyle(
					style = SpanStyle(
						color = Color.White,
						fontSize = 32.sp,
						fontWeight = FontWeight.Normal
					),
				) {
					append("$levelsUpTo ")
				}
			}

			withStyle(
				style = SpanStyle(
					color = Color.White,
					fontSize = 60.sp,
					fontWeight = FontWeight.Normal
				),
			) {
				append(DecimalFormatter.format(liters))
			}

			withStyle(
				style = SpanStyle(
					color = Color.White,
					fontSize = 32.sp,
					fontWeight = FontWeight.Normal
				),
			) {
				append(" $litersSymbol")
			}
		}

		annotatedLiters = titleLiters

		val titlePrice = buildAnnotatedString {
			if (isFulltank) {
				withStyle(
					style = SpanStyle(
						color = Color.White,
						fontSize = 32.sp,
						fontWeight = FontWeight.Normal
					),
				) {
					append("$levelsUpTo ")
				}
			}

			withStyle(
				style = SpanStyle(
					color = Color.White,
					fontSize = 48.sp,
					fontWeight = FontWeight.Normal
				),
			) {
				append("${DecimalFormatter.format(price)} $rublesSymbol")
			}
		}

		annotatedPrice = titlePrice

		// The hint depends on full tank versus fixed amount and on balance versus money; the
		// fixed-amount money hint gets the extra hold amount formatted into it. The text ends with
		// inline content under the id infoIcon, with "I" as its alternate text.
		val warningText = buildAnnotatedString {
			if (isFulltank) {
				if (paymentOption.isBalance) {
					append(localization.localizeTextKey("fueling_station_litersFueltankHint"))
				}
				else {
					append(localization.localizeTextKey("fueling_station_rublesFueltankHint"))
				}
			}
			else {
				if (paymentOption.isBalance) {
					append(localization.localizeTextKey("fueling_station_litersHint"))
				}
				else {
					append(localization.localizeTextKey("fueling_station_rublesHintArgs").format(
						DecimalFormatter.format(preferences.userSettings.value!!.refuel?.extraHoldAmount ?: 0.0)
					))
				}
			}

			append(" ")
			appendInlineContent("infoIcon", "I")
		}

		annotatedWarning = warningText
		// Selection and the saved preset change only after all displayed text is rebuilt. The
		// preset is stored under the current payment kind, so the first emission of a later model
		// restores it.
		this.presetSelected = presetModel

		if (paymentOption.isBalance) {
			preferences.refuelPresetForBalance.value = presetModel.preset
		}
		else {
			preferences.refuelPresetForMoney.value = presetModel.preset
		}
	}

	override fun onSelectPump(pumpModel: StationPumpModel) {
		// Does nothing until the relay holds a station.
		val station = observable.value ?: return

		// Checks run in order: inactive pump, then non-idle status, then distance. The first two
		// only show a toast, and only if a toast action is set.
		if (!pumpModel.isAvailable) {
			val text = Model.shared.localizationService.localizeTextKey("fueling_pump_fuelingPumpInactive")
			val inactiveAction = Model.shared.toastAction

			if (inactiveAction != null) {
				inactiveAction(text)
			}

			return
		}

		if (pumpModel.status != GasStationPumpStatus.IDLE.string) {
			val text = Model.shared.localizationService.localizeTextKey("fueling_pump_fuelingPumpUnavailable")
			val unavailableAction = Model.shared.toastAction

			if (unavailableAction != null) {
				unavailableAction(text)
			}

			return
		}

		// Distance is checked only when location permission is granted, and the last location must
		// then be present. Beyond the configured warning distance the user confirms on a separate
		// screen, which continues to confirmAction.
		if (Model.shared.locationService.isPermissionsGranted()) {
			val myLocation = Model.shared.locationService.locationLast.value!!

			if (station.location.distanceTo(myLocation) > Model.shared.preferences.defaultStationWarningDistance) {
				val model = StationDistantModel.create(station) {
					confirmAction(pumpModel)
				}

				val screen = StationDistantScreen(model)
				Model.shared.router.screenPush(screen)
				return
			}
		}

		confirmAction(pumpModel)
	}

	override fun onTapHelp() {
		val fulltank = presetSelected?.preset?.type == UserSettingsRefuelPresetType.FULLTANK
		// Builds a key such as fueling_station_rubles_fulltank_helpUrl. A localized value equal to
		// the key is treated as no help page, so nothing opens.
		val base = "fueling_station" + (if (paymentOption.isBalance) "_liters" else "_rubles")
		val key = if (fulltank) base + "_fulltank" else base
		val helpUrlKey = key + "_helpUrl"
		val helpUrl = Model.shared.localizationService.localizeTextKey(helpUrlKey)

		if (helpUrlKey != helpUrl) {
			val screen = WebViewScreen(helpUrl)
			Model.shared.router.screenPush(screen)
		}
	}

	override fun startPing() {
		if (!isPingActive) {
			return
		}

		// The same interval sets both the offline retry delay and the pause between successful
		// reloads.
		val interval = Model.shared.preferences.defaultStationPingIntervalSeconds

		// retry later while in background or offline
		if (!Model.shared.isForeground || !Model.shared.network.isNetworkAvailable.value!!) {
			routineBag.clear()
			routineBag = CompositeDisposable()
			routineBag.add(Observable.timer(interval.toLong(), TimeUnit.SECONDS).subscribe {
				startPing()
			})
			return
		}

		routineBag.clear()
		routineBag = CompositeDisposable()
		// Each successful load refreshes available fuel and pushes the station into the relay,
		// which reruns the init subscription. The delay then holds the next round back by the
		// interval, and that round runs only if pinging is still active.
		routineBag.add(Model.shared.stationsService
			.loadStationWithStorage(stationId, true)
			.doOnNext { station ->
				val preferences = Model.shared.preferences
				val locationIdValue = preferences.locationIdValue
				// Applies the same location match as the init subscription.
				val locationId = station.locationId ?: preferences.defaultLocationId
				val storageItems = preferences.stationStorage?.embedded?.fuelStorageItems ?: listOf()
				fuelAvailable = if (locationIdValue == locationId) storageItems
					.firstOrNull {
						it.fuelType == fuelType && it.locationId == locationIdValue
					}
					?.totalLiters ?: 0.0 else 0.0

				preferences.availableFuel.accept(fuelAvailable)

				observable.accept(station)
			}
			.delay(interval.toLong(), TimeUnit.SECONDS)
			.subscribe({
				if (isPingActive) startPing()
			}, {
				// retry while in background or offline
				if (!Model.shared.isForeground || !Model.shared.network.isNetworkAvailable.value!!) {
					startPing()
					return@subscribe
				}

				// Any other error stops pinging and shows the unavailable screen, whose retry
				// turns pinging back on.
				stopPing()

				val localization = Model.shared.localizationService
				// For a TurboException the localized API error key wins, falling back to the
				// server message when the key has no translation; this text is only logged.
				var errorText = it.localizedMessage ?: localization.localizeTextKey("errors_serverError_unknown")
				if (it is TurboException) {
					val errorKey = it.apiErrorKey
					val localMessage = localization.localizeTextKey(errorKey)

					errorText = if (localMessage == errorKey) {
						it.error.message
					} else {
						localMessage
					}
				}

				Model.shared.logsService.trackLogs("STATION UNAVAILABLE: $errorText")

				val model = SessionFailedModel.createUnavailable {
					isPingActive = true
					startPing()
				}

				val screen = SessionFailedScreen(model)
				Model.shared.router.screenPush(screen)
			}))
	}

	/**
	 * Turns pinging off and disposes the handler, validation, hint timer and ping bags. The station
	 * subscription stays active.
	 * Fresh bags are created so later adds still work.
	 */
	override fun stopPing() {
		isPingActive = false

		handlerBag.clear()
		handlerBag = CompositeDisposable()
		validationBag.clear()
		validationBag = CompositeDisposable()
		disposeBag.clear()
		disposeBag = CompositeDisposable()
		routineBag.clear()
		routineBag = CompositeDisposable()
	}

	/**
	 * The requested amount is the current liters field, so it reflects the last selected preset.
	 */
	internal fun confirmAction(pump: StationPumpModel) {
		val station = observable.value ?: return

		// The first callback resumes pinging. The second runs on confirmation and receives the pay
		// type, new payment option, liters and the amounts available from each source.
		val model = StationConfirmModel.create(
			liters,
			fuelType,
			paymentOption,
			station,
			pump,
			{
				isPingActive = true
				startPing()
			},
			{ type, newPaymentOption, liters, fuelForBalance, fuelForCorp, bonusAvailable,
			  rubleForDigital, promo, success ->
				stopPing()
				// The chosen payment option replaces the model's own, so later hints, presets and
				// saved preferences follow it.
				paymentOption = newPaymentOption

				val paymentMethod = paymentOption.method
				val paymentSystem = paymentOption.system

				// Each branch of the when below assigns these exactly once.
				val mixedBalanceLiters: FuelingMixedBalanceLiters
				val mixedDigitalLiters: FuelingMixedDigitalLiters
				val mixedPaidLiters: FuelingMixedPaidLiters

				when (type) {
					// LITERS fills from the balance first, then digital liters up to
					// bonusAvailable, with paid liters left at zero. Example: 40 liters with 30 on
					// balance and 5 bonus gives balance 30 and digital 5. The BigDecimal
					// subtraction avoids binary floating-point remainders.
					ConfirmPayType.LITERS -> {
						val balanceLiters = min(liters, fuelForBalance)
						mixedBalanceLiters = FuelingMixedBalanceLiters(
							balanceLiters
						)

						val diffForDigital = if (liters > balanceLiters) {
							min(
								BigDecimal.valueOf(liters).subtract(BigDecimal.valueOf(balanceLiters)).toDouble(),
								bonusAvailable
							)
						}
						else {
							0.0
						}

						mixedDigitalLiters = FuelingMixedDigitalLiters(
							diffForDigital
						)

						mixedPaidLiters = FuelingMixedPaidLiters(0.0, 0.0, 0.0)
					}

					// COMBINED takes fuelForCorp first as digital liters, then balance, then tops
					// digital up from bonusAvailable, and the remainder is paid. Example: 40
					// liters with 10 corporate, 20 balance and 5 bonus gives digital 15, balance
					// 20 and 5 paid liters valued at 5 × rubleForDigital.
					ConfirmPayType.COMBINED -> {
						var digitalLiters = min(fuelForCorp, liters)
						val balanceLiters = min(BigDecimal.valueOf(liters).subtract(
							BigDecimal.valueOf(digitalLiters)
						).toDouble(), fuelForBalance)

						if (digitalLiters + balanceLiters < liters) {
							val extraLiters = min(BigDecimal.valueOf(liters).subtract(
								BigDecimal.valueOf(digitalLiters).add(BigDecimal.valueOf(balanceLiters))
							).toDouble(), bonusAvailable)
							digitalLiters += extraLiters
						}

						mixedBalanceLiters = FuelingMixedBalanceLiters(
							balanceLiters
						)

						mixedDigitalLiters = FuelingMixedDigitalLiters(
							digitalLiters
						)

						val fullyPaidLiters = max(0.0, BigDecimal.valueOf(liters).subtract(
							BigDecimal.valueOf(digitalLiters)
						).subtract(
							BigDecimal.valueOf(balanceLiters)
						).toDouble())

						mixedPaidLiters = if (fullyPaidLiters > 0.0) {
							val digitalRounded = max(0.0, fullyPaidLiters * rubleForDigital).roundedByDefault()

							FuelingMixedPaidLiters(
								fullyPaidLiters.roundedByDefault(),
								digitalRounded,
								rubleForDigital
							)
						}
						else {
							FuelingMixedPaidLiters(0.0, 0.0, 0.0)
						}
					}

					ConfirmPayType.CARD -> {
						// The card pays all liters, and the ruble amount is at least 1.0 before
						// rounding.
						val rubleDigitalRounded = max(1.0, liters * rubleForDigital).roundedByDefault()

						mixedBalanceLiters = FuelingMixedBalanceLiters(0.0)
						mixedDigitalLiters = FuelingMixedDigitalLiters(0.0)
						mixedPaidLiters = FuelingMixedPaidLiters(
							liters.roundedByDefault(),
							rubleDigitalRounded,
							rubleForDigital
						)
					}

					else -> {
						mixedBalanceLiters = FuelingMixedBalanceLiters(0.0)
						mixedDigitalLiters = FuelingMixedDigitalLiters(0.0)
						mixedPaidLiters = FuelingMixedPaidLiters(0.0, 0.0, 0.0)
					}
				}

				// totalLiters names the field explicitly because the callback's liters parameter
				// shadows it.
				val mixedPut = FuelingMixedPut(
					totalLiters = this@StationModelImpl.liters.roundedByDefault(),
					fuelType = fuelType,
					gasStationId = station.id,
					gasPumpId = pump.id,
					paymentDetails = FuelingInplacePayment(
						cardBindingId = paymentOption.cardBindingId ?: "",
						paymentSystem = paymentSystem,
						paymentMethod = paymentMethod
					),
					locationId = station.locationId ?: "",
					balanceLiters = mixedBalanceLiters,
					digitalLiters = mixedDigitalLiters,
					paidLiters = mixedPaidLiters
				)

				// With a success callback the split is only checked, not started: LITERS skips the
				// server and reports null, while other types report the validation result.
				if (success != null) {
					when (type) {
						ConfirmPayType.LITERS -> {
							success(null)
						}

						else -> {
							validationBag.add(Model.shared.fuelingService.validateFuelingMixed(mixedPut)
								.subscribeOn(AndroidSchedulers.mainThread())
								.subscribe({
									success(it)
								}, {
									val error = it as? TurboException
									var errorCode = "unknown"
									var errorDesc: String? = null

									if (error != null) {
										errorCode = error.error.error
										errorDesc = error.apiErrorDescription
									}

									// On failure the current screen is popped and the failure
									// screen is pushed 500 ms later on the main thread; its retry
									// resumes pinging.
									Model.shared.router.screenPop()

									val screen = FailedServiceScreen(errorCode, errorDesc) {
										isPingActive = true
										startPing()
									}

									handlerBag.add(Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
										Model.shared.router.screenPush(screen)
									})
								}))
						}
					}
				}
				else {
					// Without a success callback a fueling session starts. Both callbacks resume
					// pinging, and the second also reopens this confirm flow one second later for
					// the same pump.
					val sessionModel = SessionModel.createMixed(
						mixedPut,
						paymentOption,
						station,
						promo,
						{
							isPingActive = true
							startPing()
						},
						{
							isPingActive = true
							startPing()

							Handler(Looper.getMainLooper()).postDelayed({
								confirmAction(pump)
							}, 1000L)
						}
					)

					val sessionScreen = SessionScreen(sessionModel)
					Model.shared.router.screenPush(sessionScreen)
				}
			}
		)

		val screen = StationConfirmScreen(model)
		Model.shared.router.screenPush(screen)
	}
}
