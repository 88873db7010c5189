/*
 * Holds one user's fuel-storage record as decoded by Moshi and derives liter totals from it; the
 * JSON key getAvailableAmount fills availableAmount. Each derived property treats a null source as
 * 0 and returns null rather than a sum that is zero or negative. digitalLiters is split by whether
 * a key equals DigitalLitersFrom.VTB.value: matching entries go to partnersLiters and all others
 * to appLiters.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFuelStorageItem(
    val userId: String?,
    val fuelType: String?,
    val ownAmount: Double?, // собственные литры топлива
    val bonusesAmount: Double?, // бонусы от акций
    val reservedAmount: Double?, // отложено
    @Json(name = "getAvailableAmount") var availableAmount: Double?,
    var digitalLiters: Map<String, Double>? = mapOf(),// собственные литры цифрового топлива с разбивкой по происхождению
    val locationId: String?
) {
    /** Собственные бумажные литры */
    val balanceLiters: Double?
        get() {
            val amount = availableAmount ?: 0.0
            // Example: availableAmount of null or -2.5 gives null, and 3.0 gives 3.0.
            if (amount > 0) return amount
            return null
        }

    private fun digitalLitersTotal(): Double? {
        val sum = (digitalLiters ?: mapOf()).entries.sumOf { it.value }
        if (sum > 0) return sum
        return null
    }

    val appLiters: Double?
        get() {
            val sum =
                (digitalLiters ?: mapOf()).entries.filter { it.key != DigitalLitersFrom.VTB.value }
                    .sumOf { it.value }
            if (sum > 0) return sum
            return null
        }

    val partnersLiters: Double?
        get() {
            val sum =
                (digitalLiters ?: mapOf()).entries.filter { it.key == DigitalLitersFrom.VTB.value }
                    .sumOf { it.value }
            if (sum > 0) return sum
            return null
        }

    val totalLiters: Double?
        get() {
            // Example: availableAmount 10.0 with digitalLiters {a: 2.0, b: 3.0} gives 15.0; a
            // negative balance adds 0 because balanceLiters has already turned it into null.
            val sum = (balanceLiters ?: 0.0) + (digitalLitersTotal() ?: 0.0)
            if (sum > 0) return sum
            return null
        }
}
