package io.drarino.common.compose.screens.webview

/**
 * Класс, хранящий внутренние роуты веб-части.
 * @param string роут вхождения.
 */
enum class WebViewActions(val string: String) {
    /**
     * Values differ in form: plain names, tab=value pairs and a slash path.
     */
    MAIL_REPORT("mailReport"),
    SHARE_REPORT("shareReport"),
    DISCARD_FUELING_SESSION("discardFuelingSession"),
    OPEN_MAP("tab=map"),
    OPEN_BUY("tab=buy"),
    REGISTERED("docs/registered")
}
