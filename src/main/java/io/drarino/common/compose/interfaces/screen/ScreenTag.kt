/*
 * Lists the tags a screen can report, each paired with a fixed camel-case string. ScreenInterface
 * defaults to UNDEFINED and passes its tag with its params to screen tracking when a screen
 * without children is presented.
 */
package io.drarino.common.compose.interfaces.screen

/**
 * Ordinals follow declaration order, so inserting an entry shifts the ordinal of every entry below
 * it; finding an entry by its string means scanning values().
 */
enum class ScreenTag(val string: String) {
    
    /* Support */
    
    SPLASH("splash"),
    CONFIRM("confirm"),
    /**
     * Most strings are the constant name in camel case, e.g. AUTH_PHONE becomes "authPhone".
     */
    AUTH_PHONE("authPhone"),
    AUTH_CODE("authCode"),
    REGION_DETECT("regionDetect"),
    // PIN-Auth
    PIN_CREATE("pinCreate"),
    PIN_CONFIRM("pinConfirm"),
    PIN_AUTH("pinAuth"),
    // Tabbar
    TABBAR("tabbar"),
    // Blocked Service
    SERVICE_UNAVAILABLE("serviceUnavailable"),
    VERSION_UNSUPPORTED("versionUnsupported"),
    
    /* Core locations */
    
    ADDRESS("address"),
    BALANCE_REPLENISHMENT("balanceReplenishment"),
    NO_INTERNET("noInternet"),
    
    /* Tabs */
    
    PARTNERS("partners"),
    PRODUCTS("products"),
    REFUEL("refuel"),
    PROFILE("profile"),
    
    /* Feedback */
    
    FEEDBACK_OVERALL("feedbackOverall"),
    FEEDBACK_QUESTIONS_B1("feedbackQuestionsB1"),
    FEEDBACK_QUESTIONS_B2("feedbackQuestionsB2"),
    FEEDBACK_NPS("feedbackNps"),
    FEEDBACK_THANKS("feedbackThanks"),
    
    /* Products */
    
    PRODUCT_SELECT("productSelect"),
    PRODUCT_PACK("productPack"),
    PRODUCT_VOUCHER("productVoucher"),
    PRODUCT_OPTIONS("productOptions"),
    PRODUCT_INFO("productInfo"),
    PRODUCT_TELE2("productTele2"),
    PRODUCT_MAGNIT("productMagnit"), // Magnit
    PRODUCT_VTB("productMagnit"), // VTB
    ORDER_PROCESSING("orderProcessing"),
    ORDER_SUCCESS("orderSuccess"),
    MAGNIT_CARD_ADD("magnitCardAdd"), // Magnit
    
    /* Promo-Carcades */
    
    PROMO_CARCADE("promoCarcade"),
    
    /* StationController */
    
    STATION_MINI("stationMini"),
    /**
     * The constant is plural but its string is singular, "stationFuelType", so code that compares
     * against the string must use the singular form.
     */
    STATION_FUEL_TYPES("stationFuelType"),
    STATION_OPTIONS("stationOptions"),
    STATION("station"),
    STATION_INSERT_BEFORE("stationInsertBefore"),
    STATION_INSERT_AFTER("stationInsertAfter"),
    STATION_INSERT_GAS("stationInsertGas"),
    STATION_DISTANT("stationDistant"),
    STATION_CONFIRM("stationConfirm"),
    CUSTOM_EDIT("customEdit"),
    FULLTANK_EDIT("fulltankEdit"),
    SESSION("session"),
    SESSION_FAILED("sessionFailed"),
    SESSION_CANCEL("sessionCancel"),
    SESSION_CANCELED("sessionCanceled"),
    COFFEE_FAILED("coffeeFailed"),
    COFFEE_SUCCESS("coffeeSuccess"),
    COFFEE_INFO("coffeeInfo"),
    COFFEE_ONBOARDING("coffeeOnboarding"),
    
    /* Profile */
    
    BALANCE("balance"),
    TRANSACTIONS("transactions"),
    TRANSACTION_DETAILS("transactionDetails"),
    REGION_UPDATE("regionUpdate"),
    CARD_BINDINGS("cardBindings"),
    CARD_REMOVE("cardRemove"),
    CARD_ADD("cardAdd"),
    AGREEMENT_ACCEPTANCE("agreementAcceptance"),
    AGREEMENT_WARNING("agreementWarning"),
    EMAIL_UPDATE("emailUpdate"),
    VOUCHERS("vouchers"),
    ABOUT_APP("aboutApp"),
    WEBVIEW("webview"),
    
    /* Fail-Alerts */
    
    FAILED_BANK("failedBank"),
    FAILED_REFUEL("failedRefuel"),
    FAILED_COLUMN("failedColumn"),
    FAILED_PRODUCTS("failedProducts"),
    
    /**
     * Its underscored string differs in form from every camel-case name above, and it is the tag a
     * screen keeps unless a subclass overrides tag.
     */
    UNDEFINED("_undefined_")
}
