/*
 * Exposes a shared Aimybox instance and builds the assistant view-model factory from it on each
 * access.
 */
package com.oblaro.academiaanantu.AimyBox.components

import com.oblaro.academiaanantu.AimyBox.Aimybox

interface AimyboxProvider {
    val aimybox: Aimybox
    val viewModelFactory: AimyboxAssistantViewModel.Factory
        get() {
            return AimyboxAssistantViewModel.Factory.getInstance(aimybox)
        }
}
