/*
 * Maps the single constant VTB to the string "vtb".
 */
package io.drarino.common.network.entities

enum class DigitalLitersFrom(val value: String) {
    VTB("vtb");
}
