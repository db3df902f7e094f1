// Stand-in for the Aimybox components' assistant button: a plain button; activated while the
// assistant listens (the layout's background tells the two states apart).
package com.oblaro.academiaanantu.AimyBox.components.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class AimyboxButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
