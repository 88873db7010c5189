package io.drarino.common.services.auth

import android.util.Base64
import com.squareup.moshi.Moshi
import com.yandex.metrica.YandexMetrica
import io.drarino.common.helpers.ObservableData
import io.drarino.common.helpers.RxResult
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.ConfirmationCodes
import io.drarino.common.network.entities.ConfirmationCodesBody
import io.drarino.common.network.entities.FuelingStoredNullable
import io.drarino.common.network.entities.ShoppingOrderList
import io.drarino.common.network.entities.Tokens
import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserSettingsRefuelPreset
import io.drarino.common.network.entities.UserVoucherList
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.preferences.helpers.PreferencesList
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * Сервис, отвечающий за аутентификацию авторизацию - сценарий входа и регистрации
 */
class AuthService(private val api: Api, private val errorHandler: ApiErrorHandler) : ServiceInterface {

	private var timeDelay: Long = 0
	private var timeStart: Long = 0
	/**
	 * Состояние таймера для последующей повторной отправки кода
	 */
	val resendTimer = ObservableData(timeStart)
	/**
	 * Запрошенный идентификатор пользователя на вход или регистрацию
	 */
	val identityRequested = ObservableData("")
	private var disposeBag = CompositeDisposable()
	// настройки повторного запроса кода
	private val timeCount = 120L
	private val timePeriod: Long = 1
	private val timeUnit = TimeUnit.SECONDS

	override fun onCreate() {

	}

	override fun onResume() {

	}

	override fun onPause() {

	}

	/**
	 * Повторно запрашивает код для уже запрошенного ранее идентификатора
	 */
	fun resendProtectedCode() {
		requestProtectedCode(identityRequested.value)
	}

	/**
	 * Запрашивает код для указанного идентификатора и запускает таймер как минимум для его
	 * повторного запроса
	 *
	 * @param identity идентификатор пользователя - телефон или email
	 */
	fun requestProtectedCode(identity: String) {
		// не запрашиваем код повторно для того же идентификатора, пока идет таймер
		if (identityRequested.value == identity && resendTimer.value > 0) {
			return
		}
		// сбрасываем прошлые подписки и запускаем таймер
		disposeBag.clear()
		disposeBag = CompositeDisposable()
		startTimer()
		// запоминаем запрошенный идентификатор
		identityRequested.value = identity
		// загружаем настройки
		disposeBag.add(
			api.getUserSettings("anonymous")
			.onErrorResumeNext(errorHandler::handleSingle)
			.toObservable()
			.flatMap { settings ->
				// создаем запрос на повтор кода
				val body = ConfirmationCodesBody(
					identity,
					AuthTemplate.AUTH_CONFIRM_CODES.string,
					settings.preferences?.currentServerTime?.toLongOrNull() ?: 0L)
				val bodyData = Moshi.Builder().build().adapter(ConfirmationCodesBody::class.java).toJson(body)
				// шифруем запрос перед отправкой
				val bodyDataEncrypted = AES.default(
					bodyData,
					// ключ шифрования запроса
					"AES_KEY_16_CHARS",
					settings.preferences?.iv ?: "")
				//  инкапсулируем запрос
				val encryptedBody = ConfirmationCodes(bodyDataEncrypted.encrypt())
				// отправляем запрос на повтор кода
				api.postConfirmationCodes(encryptedBody).toObservable()
			}
			.subscribe(
				{ /* do nothing on resend */ },
				{
					// останавливаем таймер, чтобы код можно было запросить повторно
					disposeBag.clear()
					resendTimer.value = 0L
				}
			)
		)
	}

	/**
	 * Верифицирует, введенный код для ранее запрошенного идентификатора, в случае успеха устанавливает
	 * токены пользователю и возвращает.
	 * В случае ошибки возвращает описание ошибки
	 *
	 * @param code введенный пользователем код для ранее запрошенного идентификатора
	 */
	fun validateProtectedCode(code: String): Observable<RxResult<Tokens>> {
		// кодируем запрос по протоколу HTTP Base
		val tokenData = URLEncoder.encode(identityRequested.value, "UTF-8") + ":" + code
		val tokenDataEncoded = Base64.encodeToString(tokenData.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
		// инкапсулируем данные по протоколу "Authorization"
		val authData = "ConfirmCode $tokenDataEncoded"
		// запашиваем токены для валидации кода
		return api.postTokens(authData)
			.onErrorResumeNext(errorHandler::handleSingleAuth)
			.toObservable()
			.flatMap { tokens ->
				// регистрируем пользователя, если сервер вернул ссылку на него
				val whoAmI = tokens.links?.user?.href
				if (whoAmI != null) api.register("Bearer ${tokens.token}", whoAmI).toObservable() else Observable.just(tokens)
			}
			// устанавливаем идентификатор пользователя и токен в модель
			.map {
				Model.shared.preferences.userId.value = it.userId
				Model.shared.preferences.userToken.value = it.token
				YandexMetrica.setUserProfileID(it.userId)
				YandexMetrica.reportEvent("registration")
				Model.shared.state.value = ModelState.START_UP
				RxResult(it, null)
			}
			// в случае ошибки возвращаем ее описание
			.onErrorReturn {
				RxResult<Tokens>(null, it)
		}
	}

	/**
	 * Переавторизовывает пользователя по стандартному сценарию
	 */
	fun logOut() {
		// отправляет запрос на выход
		disposeBag.add(
			api.patchTokens()
			.toObservable()
			.onErrorComplete()
			.subscribe()
		)
		// переавторизовывает пользователя
		disposeBag.add(
			Observable.just(false)
			.subscribeOn(AndroidSchedulers.mainThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe {
				Model.shared.preferences.apply {
					isCoffeeInfoRequired.value = true
					isCoffeeOnboardingRequired.value = true
					isMapDigitalPromoVisible.value = true
					userId.value = ""
					userToken.value = ""
					userPin.value = ""
					userFuelType.value = defaultFuelType
					userSettings.value = UserSettings()
					userAcceptances.value = UserAcceptances()
					userCardBindings.value = UserCardBindings()
					userIdentities.value = UserIdentities()
					userFuelStorage.value = UserFuelStorage()
					userVouchers.value = UserVoucherList()
					userSuccessfulRefuels.value = 0
					userMagnitCard.value = ""
					mapFuelLists.value = PreferencesList(listOf("ai-95", "ai-95+"))
					mapFuelTypes.value = PreferencesList()
					refuelPresetFulltank.value = UserSettingsRefuelPreset.fullTank()
					refuelPresetForBalance.value = UserSettingsRefuelPreset.fullTank()
					refuelPresetForMoney.value = UserSettingsRefuelPreset.fullTank()
					refuelSession.value = FuelingStoredNullable()
					coffeeOrderId.value = ""
					coffeeIdProcessing.value = ""
					coffeeOrdersCompleted.value = ShoppingOrderList()

				}
				Model.shared.state.value = ModelState.UNKNOWN
				Model.shared.state.value = ModelState.START_UP
			}
		)
	}

	/**
	 * Запускает таймер для повторной отправки кода
	 */
	private fun startTimer() {
		resendTimer.value = timeCount
		disposeBag.add(
			Observable.intervalRange(timeStart, timeCount, timeDelay, timePeriod, timeUnit)
			.subscribe(
				{resendTimer.value = timeCount - it},
				{resendTimer.value = 0L},
				{resendTimer.value = 0L}
			)
		)
	}
}
