/*
 * Turns one transaction list item into a popup of labelled detail rows. onCreate reads the
 * transaction's type and extra fields once, looks up localized text through
 * Model.shared.localizationService, and fills the models, header, helpText and helpUrl Compose
 * states. The content lambda hands the whole screen to TransactionDetailsItem inside PopupContent,
 * which reads those states. Address and receipt rows carry click callbacks that push an
 * AddressScreen or a WebViewScreen through the router. Closing takes two steps: the router's close
 * attempt raises dismissSignal, and the popup's onDismissed callback later sets isDismissed and
 * goes back.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactionDetails

import android.location.Location
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.screens.address.AddressScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.profile.transactions.TransactionsItemModel
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserTransactionsItem
import io.drarino.common.network.entities.UserTransactionsType

/**
 * The wrapped TransactionsItemModel supplies the raw transaction plus the preformatted date and
 * target strings that some rows show verbatim. Every displayed value is derived from it in
 * onCreate.
 */
internal class TransactionDetailsScreen(
	private val model: TransactionsItemModel
) : ScreenInterface() {
	/** Screen tag. */
	override val tag = ScreenTag.TRANSACTION_DETAILS

	/** Screen parameters. */
	override val params: Map<String, String> get() {
        // A transaction without txItemId yields an empty map, so the screen then reports no
        // parameters at all rather than an empty id.
        val transactionId = model.transaction.txItemId ?: return mapOf()
		return mapOf("transactionId" to transactionId)
	}

	/** Transaction details models. */
	var models by mutableStateOf(listOf<TransactionDetailsItemModel>())
		/**
		 * The setters are private, so only onCreate writes these states. Because they are
		 * mutableStateOf delegates, composables that read them recompose when they change.
		 */
		private set
	/** Transaction details header. */
	var header by mutableStateOf("")
		private set
	/** Transaction details help text. */
	var helpText by mutableStateOf("")
		private set
	/** Transaction details help URL. */
	var helpUrl by mutableStateOf("")
		private set
	/** Screen called onDismiss */
	var isDismissed: Boolean = false
	/** Signal to dismiss the alert/bottom sheet. */
	private var dismissSignal by mutableStateOf(false)

	/**
	 * Builds every row once. The when over txType picks a set of localization keys and optional
	 * rows, and the order of the add calls is the order the rows appear on screen. A type that
	 * matches no branch leaves models empty and header, helpText and helpUrl as empty strings.
	 */
	override fun onCreate() {
		super.onCreate()
		val transaction = model.transaction
		// A missing productId becomes an empty key. That key is only used when extra.fuelType is
		// also missing.
		val fuelNameKey = transaction.productId ?: ""
		// Fuel type from the transaction extra takes precedence over the product id.
		val fuelType = transaction.extra?.fuelType
		// If extra.fuelType is present, it is used even when productId is set. A null extra or a
		// null fuelType falls back to productId.
		val finalFuelKey = if (fuelType != null) fuelType else fuelNameKey
		val fuelName = Model.shared.localizationService.localizeFuelKey(finalFuelKey)

		// This local list shadows the models property. It is assigned to the state only once at
		// the end, so readers see the finished list in a single state change.
		val models = mutableListOf<TransactionDetailsItemModel>()
		val litersSymbol = Model.shared.localizationService.localizeTextKey("litersSymbol")
		// Shared by several branches as the fuel row text. With amount 40.0 it reads as the
		// localized fuel name, then ", 40.0", then the localized liters symbol.
		val factText = "$fuelName, ${transaction.amount} $litersSymbol"

		// Each handled type sets its own header, rows and help button text and URL.
		when (transaction.txType) {
			UserTransactionsType.PURCHASE -> {
				this.header = Model.shared.localizationService.localizeTextKey("profile_refillInfo_title")
				val dateAndTimeModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_dateAndTime"),
					text = model.date
				)
				val fuelModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_fuel"),
					text = factText
				)
				models.add(dateAndTimeModel)
				models.add(fuelModel)
				// A pack row is added when extra.unit equals "pack" or when productId contains
				// "pack". Its text is the model's target string, not a transaction field.
				val isPackPurchaseType = transaction.extra?.unit == "pack"
				if (isPackPurchaseType || transaction.productId?.contains("pack") == true) {
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_fuelPack"),
							text = model.target
						)
					)
				}
				val amount = transaction.extra?.totalAmount
				val amountFl = transaction.amount
				// The amountFl > 0.0 check keeps the division from dividing by zero. Example:
				// totalAmount 2000.0 and amount 40.0 give "50.00 ₽/" followed by the liters
				// symbol. "%.2f" follows the default locale, so the decimal mark may be a comma.
				if (amount != null && amountFl != null && amountFl > 0.0) {
					val pricePerLiter =
						"${String.format("%.2f", amount / amountFl)} \u20bd/$litersSymbol"
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_price"),
							text = pricePerLiter
						)
					)
				}
				// extra cannot be null here, because amount was read from it. A missing payment
				// method defaults to "bank-card", and the method name is appended to a key prefix
				// to get its localized title. The localized format string receives the amount
				// first and that title second.
				if (amount != null) {
					val paymentMethod = transaction.extra!!.paymentMethod ?: "bank-card"
					val paymentMethodTitle: String = Model.shared.localizationService.localizeTextKey(
						"transactionHistory_addBalance_paymentMethods_" + paymentMethod)
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_amount"),
							text = java.lang.String.format(
								Model.shared.localizationService.localizeTextKey(
									"transactionHistory_addBalance_totalAmountWithPaymentMethodArgs"
								), amount, paymentMethodTitle)
						)
					)
				}
				// The card number is shown exactly as received.
				val cardNumber = transaction.extra?.cardNumberPan
				if (cardNumber != null) {
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_card"),
							text = cardNumber
						)
					)
				}
				// A non-blank locationId is turned into the key "regions_locations_" plus the id,
				// and the localized result is shown as the region.
				if (transaction.extra?.locationId?.isNotBlank() == true) {
					val locationIdHumanized = Model.shared.localizationService.localizeTextKey("regions_locations_${transaction.extra?.locationId}")
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_region"),
							text = locationIdHumanized
						)
					)
				}
				// Receipt rows have no title. They are drawn in LIFTED_BLUE, and their callback
				// opens the URL in the web view when tapped.
				if (transaction.extra?.receiptUrl?.isNotBlank() == true) {
					models.add(
						TransactionDetailsItemModel(
							text = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_openCheck"),
							textColor = ConstantsColors.LIFTED_BLUE,
							openLink = openRefillReceipt(transaction.extra?.receiptUrl)
						)
					)
				}
				this.helpText = Model.shared.localizationService.localizeTextKey("profile_refillInfo_helpButton")
				this.helpUrl = Model.shared.localizationService.localizeTextKey("profile_refillInfo_helpUrl")
			}
			UserTransactionsType.FUELING -> {
				// A fuelingType of "money" selects the in-place payment layout. Any other value,
				// including a missing extra, uses the refuel layout in the else branch.
				if (transaction.extra?.fuelingType == "money") {
					this.header = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_title")
					val dateAndTimeModel = TransactionDetailsItemModel(
						title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_dateAndTime"),
						text = model.date
					)
					models.add(dateAndTimeModel)
					// In this branch extra is known to be non-null, because fuelingType was read
					// from it. That is why the non-null assertions here and below do not throw.
					transaction.extra!!.gasStationName?.let {
						if (it.isBlank().not()) {
							models.add(
								TransactionDetailsItemModel(
									title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_gasStation"),
									text = it
								)
							)
						}
					}
					transaction.extra!!.gasPumpNumber?.let {
						if (it.isBlank().not()) {
							models.add(
								TransactionDetailsItemModel(
									title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_column"),
									text = it
								)
							)
						}
					}
					val fuelModel = TransactionDetailsItemModel(
						title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_fuel"),
						text = factText
					)
					models.add(fuelModel)
					// Same price and total logic as PURCHASE, but based on extra.totalCost instead
					// of extra.totalAmount.
					val totalCost = transaction.extra!!.totalCost
					val amountFl = transaction.amount
					if (totalCost != null && amountFl != null && amountFl > 0.0) {
						val pricePerLiter =
							"${String.format("%.2f", totalCost / amountFl)} \u20bd/$litersSymbol"
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_price"),
								text = pricePerLiter
							)
						)
					}
					if (totalCost != null) {
						val paymentMethod = transaction.extra!!.paymentMethod ?: "bank-card"
						val paymentMethodTitle: String = Model.shared.localizationService.localizeTextKey(
							"transactionHistory_addBalance_paymentMethods_" + paymentMethod)
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey(
									"transactionHistory_inplaceInfo_totalCostHeader"
								),
								text = java.lang.String.format(
									Model.shared.localizationService.localizeTextKey(
										"transactionHistory_addBalance_totalAmountWithPaymentMethodArgs"
									), totalCost, paymentMethodTitle)
							)
						)
					}
					// The "== true" comparison treats both a null and a blank address as absent.
					// The row text and the map link both use the same address string.
					if (transaction.extra!!.gasStationAddress?.isBlank()?.not() == true) {
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_address"),
								text = transaction.extra!!.gasStationAddress!!,
								textColor = ConstantsColors.LIFTED_BLUE,
								openLink = openMoneyAddress(transaction, transaction.extra!!.gasStationAddress)
							)
						)
					}
					if (transaction.extra!!.receiptUrl?.isBlank()?.not() == true) {
						models.add(
							TransactionDetailsItemModel(
								text = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_openCheck"),
								textColor = ConstantsColors.LIFTED_BLUE,
								openLink = openMoneyReceipt(transaction.extra!!.receiptUrl)
							)
						)
					}
					this.helpText =
						Model.shared.localizationService.localizeTextKey("profile_inplaceInfo_helpButton")
					this.helpUrl =
						Model.shared.localizationService.localizeTextKey("profile_inplaceInfo_helpUrl")
				} else {
					// The refuel layout has date, station, pump, fuel, address, region and receipt
					// rows, but no price or total rows.
					this.header = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_title")
					val dateAndTimeModel = TransactionDetailsItemModel(
						title = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_dateAndTime"),
						text = model.date
					)
					models.add(dateAndTimeModel)
					transaction.extra?.gasStationName?.let {
						if (it.isBlank().not()) {
							models.add(
								TransactionDetailsItemModel(
									title = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_gasStation"),
									text = it
								)
							)
						}
					}
					transaction.extra?.gasPumpNumber?.let {
						if (it.isBlank().not()) {
							models.add(
								TransactionDetailsItemModel(
									title = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_column"),
									text = it
								)
							)
						}
					}
					val fuelModel = TransactionDetailsItemModel(
						title = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_fuel"),
						text = factText
					)
					models.add(fuelModel)
					// A tap on this row opens the map popup at the transaction's coordinates, with
					// this address as its label.
					transaction.extra?.gasStationAddress?.let {
						if (it.isBlank().not()) {
							models.add(
								TransactionDetailsItemModel(
									title = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_address"),
									text = it,
									textColor = ConstantsColors.LIFTED_BLUE,
									openLink = openRefuelAddress(transaction, it)
								)
							)
						}
					}
					if (transaction.extra?.locationId?.isNotBlank() == true) {
						val regionName = Model.shared.localizationService.localizeTextKey("regions_locations_${transaction.extra?.locationId}")
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_region"),
								text = regionName
							)
						)
					}
					if (transaction.extra?.receiptUrl?.isNotBlank() == true) {
						models.add(
							TransactionDetailsItemModel(
								text = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_openCheck"),
								textColor = ConstantsColors.LIFTED_BLUE,
								openLink = openRefuelReceipt(transaction.extra?.receiptUrl)
							)
						)
					}
					this.helpText = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_helpButton")
					this.helpUrl = Model.shared.localizationService.localizeTextKey("profile_refuelInfo_helpUrl")
				}
			}
			UserTransactionsType.BONUS -> {
				// Bonus details reuse the in-place fuel title key for the fuel row. An optional
				// promo row is localized from "profile_promo_" plus extra.promoId.
				this.header = Model.shared.localizationService.localizeTextKey("profile_bonusInfo_title")
				val dateAndTimeModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("profile_bonusInfo_dateAndTime"),
					text = model.date
				)
				models.add(dateAndTimeModel)
				val fuelModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_fuel"),
					text = factText
				)
				models.add(fuelModel)
				if (transaction.extra?.promoId?.isNotBlank() == true) {
					val promoName = Model.shared.localizationService.localizeTextKey("profile_promo_${transaction.extra?.promoId}")
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_bonusInfo_type"),
							text = promoName
						)
					)
				}
				// Only null is checked here, so a blank locationId still adds a region row.
				if (transaction.extra?.locationId != null) {
					val locationIdHumanized = Model.shared.localizationService.localizeTextKey("regions_locations_" + transaction.extra?.locationId)
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_region"),
							text = locationIdHumanized
						)
					)
				}
				this.helpText = Model.shared.localizationService.localizeTextKey("profile_bonusInfo_helpButton")
				this.helpUrl = Model.shared.localizationService.localizeTextKey("profile_bonusInfo_helpUrl")
			}
			UserTransactionsType.CORRECTION -> {
				this.header = Model.shared.localizationService.localizeTextKey("profile_correction_title")
				val dateAndTimeModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("profile_correction_dateAndTime"),
					text = model.date
				)
				models.add(dateAndTimeModel)
				val fuelModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("profile_correction_fuel"),
					text = factText
				)
				models.add(fuelModel)
				// The correction type row always shows the same localized value, whatever the
				// transaction holds.
				models.add(
					TransactionDetailsItemModel(
						title = Model.shared.localizationService.localizeTextKey("profile_correction_type"),
						text = Model.shared.localizationService.localizeTextKey(
							"profile_correction_titleValue")
					)
				)
				if (transaction.extra?.locationId != null) {
					val locationIdHumanized = Model.shared.localizationService.localizeTextKey("regions_locations_" + transaction.extra?.locationId)
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("profile_refillInfo_region"),
							text = locationIdHumanized
						)
					)
				}
				this.helpText = Model.shared.localizationService.localizeTextKey("profile_correctionInfo_helpButton")
				this.helpUrl = Model.shared.localizationService.localizeTextKey("profile_correctionInfo_helpUrl")
			}
			UserTransactionsType.SHOP -> {
				// Shop details show the order number, the item list, the total, the station, the
				// address and the receipt. There is no fuel row.
				this.header = Model.shared.localizationService.localizeTextKey("transactionHistory_shopInfo_title")
				val dateAndTimeModel = TransactionDetailsItemModel(
					title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_dateAndTime"),
					text = model.date
				)
				models.add(dateAndTimeModel)
				transaction.extra?.vendorOrderId?.let {
					if (it.isBlank().not()) {
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey("transactionHistory_shopInfo_orderNumberHeader"),
								text = it
							)
						)
					}
				}
				// Example: items Coffee/0.3 l/2 and Bun/pcs/1 render as "Coffee, 0.3 l (x2), Bun,
				// pcs (x1)". Names and units are black, and each quantity part with its trailing
				// separator is in SHOP_QUANTITY. The ", " separator is skipped after the last
				// item.
				if (transaction.extra?.items?.isNotEmpty() == true) {
					val annotatedString = buildAnnotatedString {
						transaction.extra!!.items!!.forEachIndexed { index, listItem ->
							withStyle(SpanStyle(color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Normal)) { append(listItem.productName + ", ${listItem.unit}") }
							var product = " (x${listItem.quantity})"
							if (index < transaction.extra!!.items!!.size - 1) product += ", "
							withStyle(SpanStyle(color = ConstantsColors.SHOP_QUANTITY, fontSize = 16.sp, fontWeight = FontWeight.Normal)) { append(product) }
						}
					}
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("transactionHistory_shopInfo_orderItemsHeader"),
							annotatedString = annotatedString
						)
					)
				}
				// The total is printed through string interpolation with a ruble sign appended,
				// with no rounding or localized format, unlike the fuel branches.
				transaction.extra?.totalCost?.let {
					models.add(
						TransactionDetailsItemModel(
							title = Model.shared.localizationService.localizeTextKey("transactionHistory_shopInfo_totalCostHeader"),
							text = "$it \u20bd"
						)
					)
				}
				transaction.extra?.gasStationName?.let {
					if (it.isBlank().not()) {
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_gasStation"),
								text = it
							)
						)
					}
				}
				transaction.extra?.gasStationAddress?.let {
					if (it.isBlank().not()) {
						models.add(
							TransactionDetailsItemModel(
								title = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_address"),
								text = it,
								textColor = ConstantsColors.LIFTED_BLUE,
								openLink = openShopAddress(transaction, it)
							)
						)
					}
				}
				transaction.extra?.receiptUrl?.let {
					if (it.isBlank().not()) {
						models.add(
							TransactionDetailsItemModel(
								text = Model.shared.localizationService.localizeTextKey("transactionHistory_inplaceInfo_openCheck"),
								textColor = ConstantsColors.LIFTED_BLUE,
								openLink = openShopReceipt(it)
							)
						)
					}
				}
				this.helpText = Model.shared.localizationService.localizeTextKey("profile_inplaceInfo_helpButton")
				this.helpUrl = Model.shared.localizationService.localizeTextKey("profile_inplaceInfo_helpUrl")
			}
			else -> {}
		}
		// Publishing the list here triggers recomposition of the item composable.
		this.models = models
	}

	/**
	 * Content of the screen.
	 */
	override val content: @Composable () -> Unit = {
		PopupContent(
			content = { TransactionDetailsItem(this@TransactionDetailsScreen) },
			isDismissible = dismissSignal.not(),
			dismissSignal = dismissSignal,
			onDismissed = {
				isDismissed = true
				Model.shared.router.onBack()
			}
		)
	}

	/**
	 * The first close attempt only raises dismissSignal and returns false, so the popup can play
	 * its own dismissal; isDismissed turns true in onDismissed, whose onBack call then returns
	 * true. Once the signal is set the popup is no longer cancelable, and the assignment never
	 * happens twice.
	 */
	override fun canBeClosed(): Boolean {
		// Как только скрин пробует закрыться (первый раз) дёргаем дисмисс сигнал.
		if (dismissSignal.not()) {
			dismissSignal = true
		}
		return isDismissed
	}

	/** Receipt links of each transaction type open in the in-app web view. */
	private fun openRefillReceipt(url: String?) = openReceipt(url)
	private fun openMoneyReceipt(url: String?) = openReceipt(url)
	private fun openRefuelReceipt(url: String?) = openReceipt(url)
	private fun openShopReceipt(url: String?) = openReceipt(url)

	/** Address rows open the map choice popup at the transaction's coordinates. */
	private fun openMoneyAddress(transaction: UserTransactionsItem, address: String?) = openAddress(transaction, address)
	private fun openRefuelAddress(transaction: UserTransactionsItem, address: String?) = openAddress(transaction, address)
	private fun openShopAddress(transaction: UserTransactionsItem, address: String?) = openAddress(transaction, address)

	/**
	 * Returns a callback instead of pushing right away, so the push happens only when the row is
	 * tapped. A null URL makes the tap do nothing.
	 */
	private fun openReceipt(url: String?): () -> Unit = {
		url?.let { Model.shared.router.screenPush(WebViewScreen(it)) }
	}

	/**
	 * The Location is built each time the row is tapped, from coordinates read at that moment. A
	 * missing latitude or longitude becomes 0.0, and a null address becomes an empty string.
	 */
	private fun openAddress(transaction: UserTransactionsItem, address: String?): () -> Unit = {
		val location = Location("transaction").apply {
			latitude = transaction.extra?.latitude ?: 0.0
			longitude = transaction.extra?.longitude ?: 0.0
		}
		Model.shared.router.screenPush(AddressScreen(location, address.orEmpty()))
	}
}
