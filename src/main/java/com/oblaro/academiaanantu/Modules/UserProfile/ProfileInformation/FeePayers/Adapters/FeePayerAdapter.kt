/*
 * A RecyclerView adapter that shows a list of fee payers, one row per FeePayer_Dto, filling each
 * inflated FeePayerItemsBinding through the holder's bind at that position. A click on any row
 * goes to its holder, which passes the view and its position to the listener given to
 * setOnItemClickListener, if one is set. All holders write to the adapter's single emailId field,
 * so it keeps the email of whichever row was bound last.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models.FeePayer_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.FeePayerItemsBinding
import java.util.ArrayList

class FeePayerAdapter(var context: Context?, var feePayerList: ArrayList<FeePayer_Dto>?) :
    RecyclerView.Adapter<FeePayerAdapter.MyViewHolder>() {
    lateinit var translationManager: TranslationManager
    /**
     * This starts as "-" and is overwritten on every bind, so it does not track any fixed
     * position.
     */
    var emailId: String = "-"

    init {
        // One translation manager is built per adapter from the given context, which may be null,
        // and all rows share it.
        translationManager = TranslationManager(context)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding: FeePayerItemsBinding = FeePayerItemsBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItemCount reports 0 for a null list, so binding normally runs only while a list is
        // set.
        val data = feePayerList!![position]
        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return if (feePayerList != null) feePayerList!!.size else 0
    }

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    inner class MyViewHolder(var binding: FeePayerItemsBinding) : RecyclerView.ViewHolder(
        binding.root
    ), View.OnClickListener {
        init {
            binding.root.setOnClickListener(this)
        }

        fun bind(item: FeePayer_Dto) {
            //Name
            val salutation = ProjectUtils.getCorrectedString(item.salutation)
            val payerName = ProjectUtils.getCorrectedString(item.payerName)
            // Both parts are always joined with one space, so a salutation of "Mr" and a name of
            // "Lee" show as "Mr Lee".
            binding.tvName.text = "$salutation $payerName"
            //Mobile Number
            binding.tvMobileNumber.text = ProjectUtils.getCorrectedString(item.mobileNumber)
            //Fee payer type
            val feePayerType = ProjectUtils.getCorrectedString(item.payerType)
            binding.tvFeePayerType.text = ProjectUtils.capitalize(feePayerType)

            //Email
            emailId = if (feePayerType.equals("Person", ignoreCase = true)) {
                // A payer type of "Person" in any letter case, such as "PERSON", shows the home
                // email, and every other type shows the work email.
                ProjectUtils.getCorrectedString(item.emailHome)
            } else {
                ProjectUtils.getCorrectedString(item.emailWork)
            }

            binding.tvEmail.text = emailId

            //Set Data
            binding.tvEmail1.text = translationManager.EMAILID_KEY
            // These labels come from the translation manager and are set again on every bind.
            binding.tvFeePayerType1.text = translationManager.FEE_PAYER_TYPE_KEY

        }

        override fun onClick(v: View) {
            // With no listener set, clicks are ignored.
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(v, position)
            }
        }
    }
}
