/*
 * Shows a list of CircularDto items in a RecyclerView. onCreateViewHolder inflates one binding per
 * row, and onBindViewHolder hands the item at that position to the holder's bind, which fills the
 * title and a date-time line. A tap on a row's root view reaches the holder. The holder forwards
 * the view and position to whichever listener setOnItemClickListener last stored, if one is set.
 */
package com.oblaro.academiaanantu.Modules.Circular.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Circular.Models.CircularDto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.CircularListItemBinding

import java.util.ArrayList

class CircularAdapter(var context: Context?, var circularList : ArrayList<CircularDto>?) : RecyclerView.Adapter<CircularAdapter.MyViewHolder>() {

    //Click Listener
    private var mItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var binding : CircularListItemBinding =
            CircularListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    inner class MyViewHolder(var binding: CircularListItemBinding) :
        RecyclerView.ViewHolder(binding.root),
        View.OnClickListener{
        /**
         * Registered once when the holder is created, so recycled rows keep their click handling
         * without re-binding it.
         */
        init {
            binding.root.setOnClickListener(this)
        }
        fun bind(circularDto : CircularDto){
            // Any exception while formatting is caught and printed, so fields set before the
            // failure keep their new values and the rest keep their old ones.
            try {
                binding.tvTitle.text = ProjectUtils.getCorrectedString(circularDto.subject)
                var startDate = ProjectUtils.getAcademiaFormatLongDate(circularDto.date_long, context)
                var startTime = ProjectUtils.getAcademiaFormatLongTime(circularDto.date_long, context)
                // Date and time both come from the same date_long and are joined by a space.
                // INVISIBLE hides the end date but still reserves its space.
                binding.tvStartDate.text = startDate + " " +  startTime
                binding.tvEndDate.visibility = View.INVISIBLE
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        override fun onClick(v: View) {
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(v, position)
            }
        }

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // circularList must be non-null here and in getItemCount, because the !! throws otherwise.
        var circularDto = circularList!![position]
        holder.bind(circularDto)
    }

    override fun getItemCount(): Int {
        return circularList!!.size
    }


    fun setOnItemClickListener(mItemClickListener: OnItemClickListener?) {
        this.mItemClickListener = mItemClickListener
    }




}
