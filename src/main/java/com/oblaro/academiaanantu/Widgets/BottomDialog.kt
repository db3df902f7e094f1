/*
 * Wraps a BottomSheetDialog whose title and three option rows are configured through a Builder.
 * Callers set colours, title and callbacks in any order. build() then inflates the layout, colours
 * it, wires each row to its callback and returns an instance whose show() only displays it.
 */
package com.oblaro.academiaanantu.Widgets

import android.app.Activity
import android.graphics.Color
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.oblaro.academiaanantu.databinding.BottomDialogBinding

/** Bottom sheet offering a photo from the gallery or the camera, or the removal of the current one. */
class BottomDialog private constructor(private val dialog: BottomSheetDialog) {

    fun show() = dialog.show()

    class Builder(private val activity: Activity) {
        private var title = ""
        private var textColor = Color.BLACK
        private var backgroundColor = Color.WHITE
        // Unset options stay no-op lambdas, so tapping such a row still closes the sheet.
        private var gallery: () -> Unit = {}
        private var camera: () -> Unit = {}
        private var remove: () -> Unit = {}

        fun setTitle(title: String) = apply { this.title = title }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun onGallery(action: () -> Unit) = apply { gallery = action }
        fun onCamera(action: () -> Unit) = apply { camera = action }
        fun onRemove(action: () -> Unit) = apply { remove = action }

        /** Each option closes the sheet, then runs its action. */
        fun build(): BottomDialog {
            // Every build() creates a new dialog and a new inflated view, so one Builder can
            // produce several independent sheets.
            val dialog = BottomSheetDialog(activity)
            val binding = BottomDialogBinding.inflate(activity.layoutInflater)
            binding.root.setBackgroundColor(backgroundColor)
            binding.tvTitle.text = title
            // Callbacks are captured here at build time, so setter calls made after build() do not
            // change a sheet that was already built.
            for ((view, action) in listOf(binding.tvGallery to gallery, binding.tvCamera to camera, binding.tvRemove to remove)) {
                view.setTextColor(textColor)
                // Dismissal comes first, so the sheet is already closing when the action runs.
                view.setOnClickListener { dialog.dismiss(); action() }
            }
            binding.tvTitle.setTextColor(textColor)
            dialog.setContentView(binding.root)
            return BottomDialog(dialog)
        }
    }
}
