/*
 * Keeps an app event log in a local database and exports it as a zipped text file. Each public
 * track method, and each preference or order change seen by the subscriptions that onCreate
 * starts, is turned into a LogsJson, serialized with Moshi and stored by addLog as a row with a
 * timestamp and a type value. A loop started from init trims the table about every 60 seconds.
 * logFile reads up to 10000 rows, writes them out as readable lines, zips the text and returns a
 * content URI for the zip. All subscriptions are held in disposeBag.
 */
package io.drarino.common.services.logs

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserFuelStorageEmbedded
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserOrder
import io.drarino.common.network.entities.UserVoucherList
import io.drarino.common.preferences.helpers.PreferencesList
import io.drarino.common.services.ServiceInterface
import io.drarino.common.services.logs.helpers.LogsDatabase
import io.drarino.common.services.logs.helpers.LogsEntity
import io.drarino.common.services.logs.helpers.LogsErrorType
import io.drarino.common.services.logs.helpers.LogsJson
import io.drarino.common.services.logs.helpers.LogsType
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogsService(
    private val context: Context
) : ServiceInterface {

    // --- Private properties

    private val logsFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * The database is opened on first use. That happens on the IO scheduler, inside addLog,
     * trimLogs or logFile.
     */
    private val logsDatabase by lazy { LogsDatabase.getInstance(context) }
    private val moshi by lazy { Moshi.Builder().build() }
    /**
     * This single adapter encodes every entry and decodes every row again during export.
     */
    private val adapter: JsonAdapter<LogsJson> by lazy { moshi.adapter(LogsJson::class.java) }

    // --- Service interface

    override fun onCreate() {
        trackUpdates()
    }

    override fun onResume() { }

    override fun onPause() { }

    // --- Public methods

    fun trackLaunch(params: Map<String, String>) {
        // The whole map goes in as one string, so mapOf("a" to "1") gives strings ["{a=1}"]. An
        // empty map gives an empty list.
        val strings = mutableListOf<String>()
        if (params.isNotEmpty()) {
            strings.add(params.toString())
        }
        val  json = adapter.toJson(
            LogsJson(
                strings = strings
            )
        )
        addLog(json, ts = Date().time, type = LogsType.LAUNCH)
    }

    fun trackSession(started: Boolean) {
        val  json = adapter.toJson(
            LogsJson(
                message = if (started) "started" else "stopped"
            )
        )
        addLog(json, ts = Date().time, type = LogsType.SESSION)
    }

    /**
     * Params go in as one string, for example "params: {id=7}". When the map is empty only the
     * tag's text is stored.
     */
    fun trackScreen(tag: ScreenTag, params: Map<String, String>) {
        val strings = mutableListOf<String>()
        if (params.isNotEmpty()) {
            strings.add("params: $params")
        }
        val  json = adapter.toJson(
            LogsJson(
                message = tag.toString(),
                strings = strings
            )
        )
        addLog(json, ts = Date().time, type = LogsType.SCREEN)
    }

    /**
     * The error kind goes in as its enum text, and the caller's strings go in unchanged.
     */
    fun trackError(type: LogsErrorType, strings: List<String>) {
        val  json = adapter.toJson(
            LogsJson(
                message = type.toString(),
                strings = strings
            )
        )
        addLog(json, ts = Date().time, type = LogsType.ERROR)
    }

    fun trackPopup(message: String) {
        val  json = adapter.toJson(
            LogsJson(
                message = message
            )
        )
        addLog(json, ts = Date().time, type = LogsType.POPUP)
    }

    fun trackImportant(message: String) {
        val  json = adapter.toJson(
            LogsJson(
                message = message
            )
        )
        addLog(json, ts = Date().time, type = LogsType.IMPORTANT)
    }

    fun trackLogs(message: String) {
        val  json = adapter.toJson(
            LogsJson(
                message = message
            )
        )
        addLog(json, ts = Date().time, type = LogsType.LOGS)
    }

    /**
     * This is a getter, so each access builds a new pipeline, and nothing runs until it is
     * subscribed. The empty Completable followed by observeOn moves all later steps onto the IO
     * scheduler.
     */
    val logFile: Observable<Uri> get() =
        Completable.fromAction { }
            .observeOn(Schedulers.io())
            .toSingle { }
            .flatMap {
                // The DAO is asked for logs with a limit of 10000, and the same limit is used by
                // trimLogs.
                return@flatMap logsDatabase
                    .dao()
                    .getLogs(10000)
            }
            .map { logs ->
                requireNotNull(logs.lastOrNull())
                // When there are no rows, requireNotNull throws and the stream ends with an error
                // before any file is touched. Otherwise the logs folder is removed with its
                // contents and created again, so each export starts from an empty folder.
                val logsFolder = File(context.filesDir.path, "logs")
                if (logsFolder.exists()) {
                    if (logsFolder.isDirectory) {
                        // listFiles returns null when the directory cannot be read, and the safe
                        // call skips the loop in that case.
                        logsFolder.listFiles()?.forEach {
                            it.deleteRecursively()
                        }
                    }
                    logsFolder.delete()
                }
                logsFolder.mkdir()
                val file = File(logsFolder.path, "logs.txt")
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                val fileOutputStream = FileOutputStream(file)
                // The writer uses UTF-8, so non-ASCII messages survive the export.
                val out = OutputStreamWriter(fileOutputStream, Charsets.UTF_8)
                logs.forEach { log ->
                    val dateString = logsFormatter.format(Date(log.ts)).uppercase(Locale.getDefault())
                    // A row whose JSON does not parse gives null, and it is then written with an
                    // empty message and no extra lines.
                    val json = adapter.fromJson(log.json)
                    val message = json?.message ?: ""
                    val strings = json?.strings ?: listOf()
                    // The match is on the stored type value. A row whose value matches none of
                    // these branches is left out of the text.
                    when (log.type) {
                        LogsType.LAUNCH.value -> {
                            // LAUNCH and IMPORTANT entries are wrapped in blank lines so they
                            // stand apart from the routine lines around them.
                            out.write("\n\n")
                            out.write("$dateString: LAUNCH\n")
                            strings.forEach {
                                out.write("$it\n")
                            }
                            out.write("\n\n")
                        }
                        LogsType.SESSION.value -> {
                            out.write("$dateString: SESSION: $message\n")
                        }
                        LogsType.SCREEN.value -> {
                            out.write("$dateString: SCREEN: $message\n")
                            strings.forEach {
                                out.write("$it\n")
                            }
                        }
                        LogsType.POPUP.value -> {
                            out.write("$dateString: POPUP: $message\n")
                        }
                        LogsType.UPDATE.value -> {
                            out.write("$dateString: UPDATE: $message\n")
                            strings.forEach {
                                out.write("$it\n")
                            }
                        }
                        LogsType.ERROR.value -> {
                            out.write("$dateString: ERROR: $message\n")
                            strings.forEach {
                                out.write("$it\n")
                            }
                        }
                        LogsType.IMPORTANT.value -> {
                            out.write("\n\n")
                            out.write("$dateString: IMPORTANT: $message\n")
                            out.write("\n\n")
                        }
                        LogsType.LOGS.value -> {
                            out.write("$dateString: LOGS: $message\n")
                        }
                    }
                }
                // The writer buffers its output, so it is flushed and closed before the file is
                // read back for zipping.
                out.flush()
                out.close()
                val zipFile = File(logsFolder.path, "logs.zip")
                if (zipFile.exists()) {
                    zipFile.delete()
                }
                zipFile.createNewFile()
                val fos = FileOutputStream(zipFile.path)
                val zipOut = ZipOutputStream(fos)
                val fileToZip = file
                val zipEntry = ZipEntry(fileToZip.name)
                zipOut.putNextEntry(zipEntry)
                val fis = FileInputStream(fileToZip)
                val bytes = ByteArray(1024)
                var length: Int
                // read returns -1 at end of file, which ends the loop. The also block stores each
                // count so that only the bytes actually read are written.
                while (fis.read(bytes).also { length = it } >= 0) {
                    zipOut.write(bytes, 0, length)
                }
                fis.close()
                zipOut.close()
                fos.close()
                // Only logs.zip is left in the folder once the plain text is deleted.
                fileToZip.delete()
                // getUriForFile throws IllegalArgumentException unless a FileProvider is
                // registered under this authority and its paths cover the logs folder.
                val packageName = "${context.packageName}.fileprovider"
                return@map FileProvider.getUriForFile(context, packageName, zipFile)
            }
            .map {
                it
            }
            .toObservable()

    // --- Private methods

    private fun trimLogs() {
        // Each pass waits 60 seconds, trims, and then calls trimLogs again from both the success
        // and the error callback. This keeps the loop running for the life of the service, and
        // each pass adds a new disposable to disposeBag.
        disposeBag.add(
            Completable.fromAction { }
                .toSingle { }
                .delay(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // The try only catches exceptions thrown while the chain is being built, such
                    // as one from dao(). Errors that the Single emits go to the error callback
                    // instead.
                    try {
                        return@flatMap logsDatabase
                            .dao()
                            .trimLogs(10000)
                            .flatMap { logsDatabase.dao().deleteLogs(it) }
                    } catch (_: Throwable) {
                        return@flatMap Single.just(0)
                    }
                }
                .subscribe({
                    trimLogs()
                }, {
                    trimLogs()
                })
        )
    }

    /**
     * Each caller passes the current time, so the default ts matters only for calls that leave it
     * out.
     */
    private fun addLog(json: String = "", ts: Long = Date().time, type: LogsType) {
        disposeBag.add(
            Single
                .fromCallable {
                    // The entity is built inside fromCallable, so both its creation and the insert
                    // run on the IO scheduler.
                    LogsEntity(ts, json, type.value)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // A synchronous throw while reaching the DAO is turned into 0L, and the entry
                    // is dropped.
                    try {
                        return@flatMap logsDatabase
                            .dao()
                            .addLog(it)
                    } catch (_: Throwable) {
                        return@flatMap Single.just(0L)
                    }
                }
                .subscribe()
        )
    }

    private fun trackUpdates() {
        // Each stream below logs a change as an UPDATE entry under a fixed key through
        // trackUpdate. distinctUntilChanged stops consecutive equal values from being logged
        // twice.
        val preferences = Model.shared.preferences

        disposeBag.add(
            preferences
                .userId
                .observable
                .distinctUntilChanged()
                .skip(1)
                .subscribe {
                    trackUpdate("userId", it)
                }
        )

        disposeBag.add(
            preferences
                .locationIdObservable
                .distinctUntilChanged()
                .subscribe {
                    trackUpdate("locationId", it)
                }
        )

        disposeBag.add(
            preferences
                .userFuelType
                .observable
                .distinctUntilChanged()
                .subscribe {
                    trackUpdate("fuelType", it)
                }
        )

        disposeBag.add(
            preferences
                .userIdentities
                .observable
                .distinctUntilChanged()
                .subscribe {
                    // The identities object is logged as Moshi JSON rather than through toString.
                    val adapter = moshi.adapter(UserIdentities::class.java)
                    val json = adapter.toJson(it)
                    trackUpdate("identities", json)
                }
        )

        disposeBag.add(
            preferences
                .userVouchers
                .observable
                .distinctUntilChanged()
                .subscribe {
                    val vouchers = it
                        .vouchers
                        .map { voucher ->
                            // Blank the third field and clear the fourth before logging
                            voucher.copy(
                                voucher.component1(),
                                voucher.component2(),
                                "",
                                null
                            )
                        }
                    val logsVouchers = UserVoucherList(
                        vouchers = vouchers
                    )
                    val adapter = moshi.adapter(UserVoucherList::class.java)
                    val json = adapter.toJson(logsVouchers)
                    trackUpdate("voucherList", json)
                }
        )

        disposeBag.add(
            preferences
                .userFuelStorage
                .observable
                .distinctUntilChanged()
                .subscribe {
                    // Only items with more than zero liters are kept, and a null totalLiters
                    // counts as 0.0. For example, 0.0, null and 12.5 leave only the 12.5 item. A
                    // null embedded object leaves the list null.
                    val fuelStorageItems = it
                        .embedded
                        ?.fuelStorageItems
                        ?.filter { item ->
                            (item.totalLiters ?: 0.0) > 0.0
                        }
                    val fuelStorage = UserFuelStorage(
                        embedded = UserFuelStorageEmbedded(
                            fuelStorageItems = fuelStorageItems
                        )
                    )
                    val adapter = moshi.adapter(UserFuelStorage::class.java)
                    val json = adapter.toJson(fuelStorage)
                    trackUpdate("fuelStorage", json)
                }
        )

        disposeBag.add(
            preferences
                .refuelSession
                .observable
                .map {
                    // A missing session maps to "", which the filter drops, so clearing the
                    // session is never logged. Dedup runs on the JSON text, so repeated emissions
                    // with the same content are logged once.
                    val fuelingSession = it.fuelingSession
                    val adapter = moshi.adapter(FuelingSession::class.java)
                    val json = fuelingSession?.let { nUnwrappedSession ->
                        adapter.toJson(nUnwrappedSession)
                    } ?: ""
                    return@map json
                }
                .filter { it.isNotBlank() }
                .distinctUntilChanged()
                .subscribe {
                    trackUpdate("fuelingSession", it)
                }
        )

        disposeBag.add(
            preferences
                .userCardBindings
                .observable
                .map {
                    // Only the binding ids are logged, and a null list is logged as an empty one.
                    val cardBindings = it.cardBindings ?: listOf()
                    val cardBindingIds = cardBindings.map { cardBinding ->
                        return@map cardBinding.id
                    }
                    val preferencesList = PreferencesList(cardBindingIds)
                    val adapter = moshi.adapter(PreferencesList::class.java)
                    val json = adapter.toJson(preferencesList)
                    return@map json
                }
                .filter { it.isNotBlank() }
                .distinctUntilChanged()
                .subscribe {
                    trackUpdate("cardBindingIds", it)
                }
        )


        disposeBag.add(
            Model
                .shared
                .orderService
                .orderResult
                .observable
                .map {
                    // A null order result maps to "" and is filtered out, so only orders that
                    // serialize to text are logged, and a repeat of the same JSON is skipped.
                    val order = it.result
                    val adapter = moshi.adapter(UserOrder::class.java)
                    val json = order?.let { nUnwrappedOrder ->
                        adapter.toJson(nUnwrappedOrder)
                    } ?: ""
                    return@map json
                }
                .filter { it.isNotBlank() }
                .distinctUntilChanged()
                .subscribe {
                    trackUpdate("order", it)
                }
        )

        disposeBag.add(
            Model
                .shared
                .orderService
                .shoppingResult
                .observable
                .map {
                    // This follows the same rules as the order stream above, applied to the
                    // shopping result under its own key.
                    val order = it.result
                    val adapter = moshi.adapter(ShoppingOrder::class.java)
                    val json = order?.let { nUnwrappedOrder ->
                        adapter.toJson(nUnwrappedOrder)
                    } ?: ""
                    return@map json
                }
                .filter { it.isNotBlank() }
                .distinctUntilChanged()
                .subscribe {
                    trackUpdate("shopping-order", it)
                }
        )
    }

    /**
     * The changed key becomes the message, and the new value is one line in the form "value:
     * <value>".
     */
    private fun trackUpdate(param: String, value: String) {
        val strings = mutableListOf<String>()
        strings.add("value: $value")
        val  json = adapter.toJson(
            LogsJson(
                message = param,
                strings = strings
            )
        )
        addLog(json, ts = Date().time, type = LogsType.UPDATE)
    }

    // --- Properties

    private var disposeBag = CompositeDisposable()
    /**
     * Initializers run in source order, so disposeBag already exists when trimLogs adds to it
     * here. Placing this block above that declaration would make disposeBag null during the call.
     */
    init {
        trimLogs()
    }
}
