/*
 * Binds each MyRequest_Dto to a row and sends its three buttons back to MyRequestMainActivity,
 * which opens follow-ups, execution details or the withdraw confirmation. The adapter holds
 * nothing beyond the activity and the list it was given.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Main.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiaanantu.Helpers.Objects.StatusClass
import com.oblaro.academiaanantu.Modules.MyRequest.Main.MyRequestMainActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Main.Models.MyRequest_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.MyrequestItemBinding

/**
 * The student's requests: code, type, date and status, with follow-ups for each, execution
 * details once executed and withdraw while still open.
 */
class MyRequestAdapter(private val activity: MyRequestMainActivity, private val list: ArrayList<MyRequest_Dto>) :
    RecyclerView.Adapter<MyRequestAdapter.Holder>() {

    class Holder(val binding: MyrequestItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(MyrequestItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val dto = list[position]
        val b = holder.binding
        b.tvRequestCode.text = dto.code
        b.tvRequestType.text = dto.requestType
        b.tvRequestDate.text = ProjectUtils.getAcademiaFormatLongDate(dto.requestDate, activity)
        // StatusClass sets the status view from statusId.
        StatusClass.getRequestStatus(activity, b.tvRequestStatus, dto.statusId)
        // The execution button shows only when the request carries execution details.
        b.btnExecution.visibility = if (dto.execution != null) View.VISIBLE else View.GONE
        // Withdraw is offered only for status ids 1 and 2; any other id hides it.
        b.btnWithdraw.visibility = if (dto.statusId == 1 || dto.statusId == 2) View.VISIBLE else View.GONE
        // Each listener captures this row's dto, so a tap acts on the request bound here.
        b.btnFollowUp.setOnClickListener { activity.openFollowUp(dto) }
        b.btnExecution.setOnClickListener { activity.openExecution(dto) }
        b.btnWithdraw.setOnClickListener { activity.withdraw(dto) }
    }
}
