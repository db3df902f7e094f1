/*
 * Lists salutation choices in a spinner; ArrayAdapter shows each item through its toString, which
 * returns the value.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto

/** Spinner adapter of salutations. */
open class SalutationAdapter(context: Context, list: ArrayList<Profile_Dto>) :
    ArrayAdapter<Profile_Dto>(context, android.R.layout.simple_spinner_item, list) {
    /**
     * The open spinner uses the platform's dropdown row layout, and the closed spinner uses the
     * simple item layout.
     */
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
