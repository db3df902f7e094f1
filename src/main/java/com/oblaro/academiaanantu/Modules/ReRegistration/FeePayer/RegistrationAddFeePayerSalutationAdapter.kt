/*
 * Extends SalutationAdapter so that the open dropdown marks one row: the entry whose position
 * equals the activity's salutationId1 gets a light grey background, and all others get white.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.FeePayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters.SalutationAdapter
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto
import com.oblaro.academiaanantu.R

class RegistrationAddFeePayerSalutationAdapter(private val activity: RegistrationAddFeePayerActivity, context: Context, list: ArrayList<Profile_Dto>) : SalutationAdapter(context, list) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Passes null instead of convertView to the base adapter. Both branches set a background,
        // so no row keeps a colour from an earlier position.
        val view = super.getDropDownView(position, null, parent)
        if (position == activity.salutationId1) {
            view.setBackgroundColor(ContextCompat.getColor(activity.mContext!!, R.color.colorGreylight))
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity.mContext!!, R.color.colorWhite))
        }
        return view
    }

}
