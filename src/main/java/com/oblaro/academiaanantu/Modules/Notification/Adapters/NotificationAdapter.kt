/*
 * Binds a list of NotificationDto items into RecyclerView rows built with view binding. Each row's
 * holder fills the sender, subject and time, shows or hides the attachment icon, and shows either
 * a remote avatar loaded with Glide or a colored initial. It then recolors the text according to
 * whether the notification was read. Row clicks are forwarded with the row position to an optional
 * OnItemClickListener. The context and list are shared adapter state and must be non-null before
 * the RecyclerView asks for the count or binds rows.
 */
package com.oblaro.academiaanantu.Modules.Notification.Adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.Notification.Models.NotificationDto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils
import com.oblaro.academiaanantu.databinding.NotificationListItemBinding

import java.util.ArrayList
import java.util.Locale

/**
 * context is dereferenced for Glide and color lookups, and notificationList for count and binding,
 * so both must be set before rows are shown.
 */
class NotificationAdapter(var context: Context?, var notificationList: ArrayList<NotificationDto>?) :
    RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {
    
    /**
     * Optional; while null, row clicks are ignored.
     */
    private var mItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = NotificationListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Each position maps directly to the same index in notificationList, so the list must not
        // be null here.
        holder.bind(notificationList!![position])
    }

    override fun getItemCount(): Int {
        return notificationList!!.size
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener?) {
        this.mItemClickListener = mItemClickListener
    }


    /**
     * Inner so it can read the adapter's context and click listener; the holder itself handles
     * clicks on the whole row.
     */
    inner class MyViewHolder(var binding: NotificationListItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()), View.OnClickListener {

        init {
            binding.root.setOnClickListener(this)
        }

        fun bind(notificationDto: NotificationDto) {
            try {
                val userName = ProjectUtils.getCorrectedString(notificationDto.userName)
                // An empty corrected name falls back to a dash title.
                if (userName != "") {
                    binding.tvTitle.setText(userName)
                } else {
                    binding.tvTitle.setText("-")
                }

                val subject = ProjectUtils.getCorrectedString(notificationDto.subject)
                binding.tvSubject.setText(subject)

                val creationTime = ProjectUtils.getCorrectedString(notificationDto.creationTime)
                binding.tvTime.setText(creationTime)

                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                // attachments line up.
                if (notificationDto.whetherAttachement) {
                    binding.ivAttachment.setVisibility(View.VISIBLE)
                } else {
                    binding.ivAttachment.setVisibility(View.INVISIBLE)
                }

                val tempUrl = ProjectUtils.getCorrectedString(notificationDto.imageUrl)
                // A non-empty path is appended to a fixed base address; the photo view replaces
                // the initial view, and Glide shows icon_user while loading and caches on disk.
                if (tempUrl != "") {
                    val url = "https://academia.example/$tempUrl"
                    binding.ivTitle.visibility = View.VISIBLE
                    binding.tvImage.visibility = View.GONE
                    Glide.with(context!!)
                        .load(url)
                        .placeholder(R.drawable.icon_user)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.ivTitle)
                } else {
                    binding.ivTitle.visibility = View.GONE
                    binding.tvImage.visibility = View.VISIBLE
                    // No image: show the user's initial on a background colored by that letter
                    if (userName != "") {
                        // For example, "maria" gives "m", which becomes "M"; Locale.ROOT keeps the
                        // uppercasing independent of the device language.
                        var firstCharacter = userName?.get(0).toString()
                        firstCharacter = firstCharacter.uppercase(Locale.ROOT)
                        // The returned string is parsed by Color.parseColor, and the cast requires
                        // the view's background to be a GradientDrawable; either failure lands in
                        // the catch below.
                        val colorString = ProjectUtils.colorForCharacter(firstCharacter)
                        binding.tvImage.text = firstCharacter
                        (binding.tvImage.background as GradientDrawable).setColor(Color.parseColor(colorString))
                    } else {
                        binding.tvImage.text = "-"
                    }


                }

                // Read rows get the muted color on all three texts, and the attachment icon alpha
                // is set to 120 out of 255.
                if (notificationDto.whetherRead) {
                    binding.tvTime.setTextColor(ContextCompat.getColor(context!!, R.color.readNotification))
                    binding.tvSubject.setTextColor(ContextCompat.getColor(context!!, R.color.readNotification))
                    binding.tvTitle.setTextColor(ContextCompat.getColor(context!!, R.color.readNotification))
                    binding.ivAttachment.imageAlpha = 120
                } else {
                    binding.tvTime.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack))
                    binding.tvSubject.setTextColor(ContextCompat.getColor(context!!, R.color.titleNotification))
                    binding.tvTitle.setTextColor(ContextCompat.getColor(context!!, R.color.usernNameNotification))
                }
            } catch (e: Exception) {
                // Any binding failure is only printed, so the row keeps whatever was set before
                // the error.
                e.printStackTrace()
            }
        }

        override fun onClick(view: View) {
            // Reports the clicked view and the holder's position to the listener.
            if (mItemClickListener != null) mItemClickListener!!.onItemClick(
                view,
                getPosition()
            )
        }
    }

}
