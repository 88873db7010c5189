/*
 * Copies a FuelingStoredNullable, replacing only the fields that get a non-null argument.
 */
package io.drarino.common.network.entities

fun FuelingStoredNullable.update(
    updatedGasStation: GasStation? = null,
    updatedSession: FuelingSession? = null,
    updatedPaymentOption: PaymentOption? = null,
    updatedFuelType: String? = null,
    updatedFuelingPromo: FuelingPromo? = null
): FuelingStoredNullable {
    // Each argument falls back to the current value through ?:, so passing null keeps the old
    // value, and no field can be cleared to null here.
    return FuelingStoredNullable(
        gasStation = updatedGasStation ?: gasStation,
        fuelingSession = updatedSession ?: fuelingSession,
        paymentOption = updatedPaymentOption ?: paymentOption,
        fuelType = updatedFuelType ?: fuelType,
        fuelingPromo = updatedFuelingPromo ?: fuelingPromo
    )
}
