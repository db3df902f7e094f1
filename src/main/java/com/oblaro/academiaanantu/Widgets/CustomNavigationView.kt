package com.oblaro.academiaanantu.Widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.navigation.NavigationView

/** The dashboard's drawer: a NavigationView with the app's header and menu. */
class CustomNavigationView(context: Context, attrs: AttributeSet?) : NavigationView(context, attrs)
