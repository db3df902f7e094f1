/*
 * Carries one fee payer's details; being Serializable, a whole payer can be put into an Intent or
 * Bundle, and sortByLatest orders a list of payers.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models

import java.io.Serializable

/** A person or company paying the student's fees; the phone fields hold "<country code> <number>". */
class FeePayer_Dto(
    val id: Int,
    val salutation: String?,
    val payerType: String,
    val payerName: String,
    val workTelephone: String,
    val mobileNumber: String,
    val emailWork: String,
    val emailHome: String,
    val feePayerConsentToCreditCheck: Boolean,
    val address: String
) : Serializable {
    companion object {
        /** The most recently added payer (the highest id) first. */
        @JvmField
        val sortByLatest: Comparator<FeePayer_Dto> = Comparator { a, b -> b.id.compareTo(a.id) }
    }
}
