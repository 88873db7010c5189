/*
 * Builds the app's services, publishes itself through the static shared field, and drives them
 * from one ModelState stream. Construction first moves values out of older preference files, then
 * wires subscriptions. START_UP loads the user, LOGGED_IN held for a minute starts the periodic
 * refresh routine, and any other state stops it. The host forwards lifecycle calls: onCreate
 * starts the services and logs the launch, onResume and onPause toggle the foreground flag and the
 * routine, and onDestroy drops the subscriptions. UI behaviour is injected through the nullable
 * action callbacks.
 */
package io.drarino.common.model

import android.content.Context
import android.content.Intent
import android.os.Build
import com.squareup.moshi.Moshi
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile
import dev.zacsweers.moshix.sealed.reflect.MoshiSealedJsonAdapterFactory
import io.drarino.common.compose.router.Router
import io.drarino.common.helpers.ObservableData
import io.drarino.common.network.Network
import io.drarino.common.preferences.Preferences
import io.drarino.common.preferences.helpers.PreferencesList
import io.drarino.common.preferences.helpers.PreferencesListMigration
import io.drarino.common.resources.Resources
import io.drarino.common.services.ServiceInterface
import io.drarino.common.services.auth.AuthService
import io.drarino.common.services.fueling.FuelingService
import io.drarino.common.services.localization.LocalizationService
import io.drarino.common.services.location.LocationService
import io.drarino.common.services.logs.LogsService
import io.drarino.common.services.map.MapService
import io.drarino.common.services.order.OrderService
import io.drarino.common.services.products.ProductsService
import io.drarino.common.services.stations.StationsService
import io.drarino.common.services.transactions.TransactionsService
import io.drarino.common.services.user.UserService
import io.drarino.common.services.vouchers.VouchersService
import io.drarino.turbo.BuildConfig
import io.drarino.turbo.sms.SmsService
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.IOException
import java.util.concurrent.TimeUnit

class Model @Throws(IOException::class) constructor(context: Context) : ServiceInterface {

	companion object {
		/**
		 * Assigned in the first init block; reading it before any Model has been constructed
		 * throws, since it is lateinit.
		 */
		lateinit var shared: Model
			private set

		/**
		 * Demo switch, off. When true the app runs as a demo (ProductOptions then shows no add-card button).
		 */
		const val IS_DEMO = false

		/**
		 * Services print their response dumps only while enabled; on in debug builds.
		 */
		val logger = Logger(BuildConfig.DEBUG_ENABLE)
	}

	class Logger(var enabled: Boolean)

	val smsService = SmsService(context)

	/// Callbacks
	var dialAction: ((phoneNumber: String) -> Unit)? = null
	var copyAction: ((string: String) -> Unit)? = null
	var openAction: ((url: Intent) -> Unit)? = null
	var shareAction: ((string: String?) -> Unit)? = null
	var toastAction: ((string: String) -> Unit)? = null
	var errorAction: ((throwable: Throwable) -> Unit)? = null
	var updateAction: (() -> Unit)? = null
	var musicAction: ((musicIndex: Int) -> Unit)? = null

	/// Model state
	var state = ObservableData<ModelState>(ModelState.UNKNOWN)
	/**
	 * True between onResume and onPause; each routine tick checks it and skips its refresh while
	 * false.
	 */
	var isForeground = false
		private set
	/**
	 * Gates routine(). Only startRoutine sets it, and only when the state is LOGGED_IN;
	 * stopRoutine clears it.
	 */
	private var routineIsEnabled = false
	/**
	 * Holds the refresh timers. It is cleared and replaced on every start and stop, so timers from
	 * an earlier start never run alongside new ones.
	 */
	private var routineBag = CompositeDisposable()
	/**
	 * Holds the subscriptions made during construction; emptied only in onDestroy.
	 */
	private var disposeBag = CompositeDisposable()

	init {
		// Kotlin runs initialisers and init blocks in declaration order, so this runs before the
		// service properties below exist. Code that reaches Model.shared inside a service
		// constructor sees the later fields still unset.
		shared = this
	}

	/// Services
	val preferences = Preferences(context)
	val resources = Resources(context)
	val network = Network(context)
	val router = Router(context)
	val logsService = LogsService(context)
	val localizationService = LocalizationService(context)
	val locationService = LocationService(context)
	val userService = UserService()
	/**
	 * These services share the Network instance's API and error handler; the order service gets
	 * the API alone.
	 */
	val authService = AuthService(network.api, network.apiErrorHandler)
	val transactionsService = TransactionsService(network.api, network.apiErrorHandler)
	val voucherService = VouchersService(network.api, network.apiErrorHandler)
	val productsService = ProductsService(network.api, network.apiErrorHandler)
	val orderService = OrderService(network.api)
	val stationsService = StationsService(network.api, network.apiErrorHandler)
	val fuelingService = FuelingService(network.api, network.apiErrorHandler)
	var mapService = MapService(context)

	init {
		resources.startImageCaching()

		// Move values from deprecated preference files into the current preferences
		val sharedPreferences = context.getSharedPreferences("legko_preferences", 0)
		val deprecatedIdPreference = sharedPreferences.getString("id_preference", "") ?: ""
		val deprecatedTokenPreference = sharedPreferences.getString("token_preference", "") ?: ""
		// If either the old id or the old token is non-blank, both are copied, so a blank partner
		// overwrites the current value with blank.
		if (deprecatedIdPreference.isNotBlank() || deprecatedTokenPreference.isNotBlank()) {
			sharedPreferences.edit().remove("id_preference").apply()
			sharedPreferences.edit().remove("token_preference").apply()
			preferences.userId.value = deprecatedIdPreference
			preferences.userToken.value = deprecatedTokenPreference
		}
		val deprecatedDefaultFuelTypePreference = sharedPreferences.getString("default_fuel_preference", "") ?: ""
		if (deprecatedDefaultFuelTypePreference.isNotBlank()) {
			sharedPreferences.edit().remove("default_fuel_preference").apply()
			preferences.userFuelType.value = deprecatedDefaultFuelTypePreference
		}
		val deprecatedFilters = context.getSharedPreferences("turbo_preferences_v1", 0).getString("mapFuelLists", null)
		if (deprecatedFilters != null) {
			val fallbackObject = Moshi.Builder()
				.add(MoshiSealedJsonAdapterFactory())
				.build().adapter(PreferencesListMigration::class.java).fromJson(deprecatedFilters)
			val migratedObject = Moshi.Builder()
				.add(MoshiSealedJsonAdapterFactory())
				.build().adapter(PreferencesList::class.java).fromJson(deprecatedFilters)
			// The old JSON is parsed in both the current and the migration shape. The migration
			// value is used only when the current shape yields an empty list and the migration
			// value has entries. A null parse or a non-empty current list leaves mapFuelLists as
			// it is.
			if (migratedObject?.list?.isEmpty() == true) {
				if (fallbackObject != null && fallbackObject.value.isNotEmpty()) {
					preferences.mapFuelLists.value = PreferencesList(fallbackObject.value)
				}
			}
		}
		val settingsPreferences = context.getSharedPreferences("turbo-settings-v2", 0)
		val deprecatedPinPreference = settingsPreferences.getString("pinCode", "") ?: ""
		// Only digits are kept, so a stored "12 34" becomes "1234". A value with no digits counts
		// as absent and stays in the old file.
		val deprecatedFormattedPinPreference = deprecatedPinPreference.filter { it.isDigit() }
		if (deprecatedFormattedPinPreference.isNotBlank()) {
			settingsPreferences.edit().remove("pinCode").apply()
			preferences.userPin.value = deprecatedFormattedPinPreference
		}

		// Any state other than LOGGED_IN stops the refresh routine at once.
		disposeBag.add(state.observable
			.filter { it != ModelState.LOGGED_IN }
			.subscribe({
				stopRoutine()
			}))
		// Each START_UP (launch with a network, network back, sign-in, retry) loads the user's data,
		// which moves the state on to LOGGED_IN or LOGGED_OUT.
		disposeBag.add(state.observable
			.filter { it == ModelState.START_UP }
			.subscribe({
				userService.load()
			}))
		// Debounced on a stream that carries only LOGGED_IN, so the routine starts 60 seconds
		// after the last LOGGED_IN emission. Leaving that state does not cancel the pending start,
		// but startRoutine checks the state again.
		disposeBag.add(state.observable
			.filter { it == ModelState.LOGGED_IN }
			.debounce(60, TimeUnit.SECONDS)
			.subscribe({
				startRoutine()
			}))
		// On each distinct user id, sets the profile id ("anonymous" for a blank id) and reports
		// the inhouse flag.
		disposeBag.add(preferences.userId.observable
			.distinctUntilChanged()
			.subscribe { userId ->
				val userProfile = UserProfile.newBuilder()
					.apply(Attribute.customBoolean("inhouse").withValue(BuildConfig.DEBUG_ENABLE))
					.build()
				YandexMetrica.setUserProfileID(if (userId.isBlank()) "anonymous" else userId)
				YandexMetrica.reportUserProfile(userProfile)
			})
		disposeBag.add(network.isNetworkAvailable.observable
			.filter { it }
			.subscribe {
				// When the network returns, UNKNOWN moves to START_UP. From START_UP the state
				// passes through UNKNOWN first, so START_UP is set anew and the user load runs
				// again. Other states are left alone.
				when (state.value) {
					ModelState.START_UP -> {
						state.value = ModelState.UNKNOWN
						state.value = ModelState.START_UP
					}
					ModelState.UNKNOWN -> {
						state.value = ModelState.START_UP
					}
					else -> {}
				}
			})
		// combineLatest emits only after all three streams have a value, and then again on every
		// change to any of them. The profile is reported only while LOGGED_IN, so a voucher change
		// while logged out reports nothing.
		disposeBag.add(Observable.combineLatest(
			preferences.userVouchers.observable,
			preferences.userMagnitCard.observable,
			state.observable,
			::Triple)
			.subscribe { (vouchers, card, state) ->
				if (state == ModelState.LOGGED_IN) {
					val hasUserCard = card.isNotBlank()
					val hasUserTele2Voucher = vouchers.vouchers.any { it.promoId.contains("tele2-10percent-trassa") }
					val userProfile = UserProfile.newBuilder()
						.apply(Attribute.customBoolean("tele2").withValue(hasUserTele2Voucher))
						.apply(Attribute.customBoolean("magnit").withValue(hasUserCard))
						.apply(Attribute.customBoolean("inhouse").withValue(BuildConfig.DEBUG_ENABLE))
						.build()
					YandexMetrica.reportUserProfile(userProfile)
				}
			})
	}

	/// Callbacks
	override fun onCreate() {
		// Launch parameters passed to trackLaunch; userId is added only when a non-blank one is
		// stored.
		val params = mutableMapOf<String, String>()
		params["model"] = Build.MODEL
		params["version"] = "1.5.7"
		params["build"] = "534"
		params["platform"] = "android"
		params["os"] = "${Build.VERSION.RELEASE} ${Build.VERSION.CODENAME}"
		if (preferences.userId.value.isNotBlank()) {
			params["userId"] = preferences.userId.value
		}
		logsService.trackLaunch(params)
		logsService.onCreate()
		userService.onCreate()
		localizationService.onCreate()
		productsService.onCreate()
		stationsService.onCreate()
		locationService.onCreate()
		// The flag is cleared before reporting, so the event fires only on a launch where the flag
		// is still set.
		if (preferences.isFirstLaunch.value) {
			preferences.isFirstLaunch.value = false
			YandexMetrica.reportEvent("firstStart")
		}
	}

	override fun onResume() {
		isForeground = true
		router.onResume()
		logsService.trackSession(true)
		localizationService.onResume()
		// Unless the state is LOGGED_IN, startRoutine only stops the routine, so resuming while
		// logged out starts no timers.
		startRoutine()
	}

	override fun onPause() {
		isForeground = false
		logsService.trackSession(false)
		stopRoutine()
	}

	fun onDestroy() {
		// Both containers are cleared and replaced. With the construction-time subscriptions gone,
		// setting START_UP below reaches only observers outside this class, and no user load is
		// triggered here.
		routineBag.clear()
		routineBag = CompositeDisposable()
		disposeBag.clear()
		disposeBag = CompositeDisposable()

		router.onDestroy()

		state.value = ModelState.START_UP
	}

	/// Internal
	@Synchronized
	private fun startRoutine() {
		// Checked under the lock, so a debounced start that arrives after leaving LOGGED_IN starts
		// no timers.
		if (state.value != ModelState.LOGGED_IN) {
			stopRoutine()
			return
		}
		routineIsEnabled = true

		// Clearing before routine() keeps a repeated start, from onResume and the debounce, from
		// doubling the timers.
		routineBag.clear()
		routineBag = CompositeDisposable()

		routine()
	}

	@Synchronized
	private fun stopRoutine() {
		routineIsEnabled = false

		routineBag.clear()
		routineBag = CompositeDisposable()
	}

	private fun routine() {
		if (!routineIsEnabled) {
			return
		}

		// Each interval first ticks after its own period, not at once. With a 300-second setting,
		// stations first refresh 300 seconds after the routine starts. RxJava runs these ticks on
		// its computation scheduler.
		routineBag.add(Observable.interval(preferences.defaultStationsUpdateRoutineIntervalSeconds.toLong(), TimeUnit.SECONDS)
			.subscribe {
				if (isForeground) {
					stationsService.updateStations()
				}
			})
		routineBag.add(Observable.interval(preferences.defaultProductsUpdateRoutineIntervalSeconds.toLong(), TimeUnit.SECONDS)
			.subscribe {
				if (isForeground) {
					productsService.updateProducts()
				}
			})
		routineBag.add(Observable.interval(preferences.defaultLocalizationUpdateRoutineIntervalSeconds.toLong(), TimeUnit.SECONDS)
			.subscribe {
				if (isForeground) {
					// The localization timer also refreshes the user.
					localizationService.updateLocalization()
					userService.updateUser()
				}
			})
	}
}
