/*
 * Feeds a spinner of program batches, showing the program name of each entry in both the selected
 * view and the drop-down rows. A null context or list fails at construction, since both are forced
 * with !! before ArrayAdapter receives them.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models.ProgramBatch_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

class STProgramBatchAdapter(
    private val context: Context?,
    val programBatchList: ArrayList<ProgramBatch_Dto>?
) :
    ArrayAdapter<ProgramBatch_Dto>(context!!, 0, programBatchList!!) {

    override fun getCount(): Int {
        // Size comes from programBatchList itself, or zero when that list is null.
        return programBatchList?.size ?: 0
    }

    override fun getItem(position: Int): ProgramBatch_Dto {
        return programBatchList!![position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    /**
     * Builds a fresh row every time rather than reusing convertView. An empty corrected program
     * name leaves tvItem with its layout default.
     */
    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflator = LayoutInflater.from(context)
        val view = inflator.inflate(R.layout.program_batch_items, parent, false)
        val dto: ProgramBatch_Dto = programBatchList!![position]

        val tvItem = view!!.findViewById<TextView>(R.id.tvItem)
        val programName = ProjectUtils.getCorrectedString(dto.programName)

        if (!programName.equals("", true)) {
            tvItem.text = programName
        }

        return view
    }
}
