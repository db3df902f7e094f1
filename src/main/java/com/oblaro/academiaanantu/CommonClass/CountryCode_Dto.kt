/*
 * Holds one country's row for the phone forms; sortById orders by ascending id, e.g. ids 3, 1, 2
 * sort to 1, 2, 3.
 */
package com.oblaro.academiaanantu.CommonClass

/**
 * A country's ISD code with the digit bounds of its phone numbers (either bound may be ""). Its
 * toString is the ISD code, which is what the forms send as a country code.
 */
class CountryCode_Dto(
    val id: Int,
    val isdCode: String,
    val maximumDigit: String,
    val minimumDigit: String,
    val countryName: String,
    val isWhetherDefault: Boolean
) {
    override fun toString(): String = isdCode

    companion object {
        @JvmField
        val sortById: Comparator<CountryCode_Dto> = Comparator { a, b -> a.id.compareTo(b.id) }
    }
}
