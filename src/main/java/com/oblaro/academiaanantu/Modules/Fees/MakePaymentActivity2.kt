/*
 * Ignores the SelectedTab extra and always shows the bills tab alone.
 */
package com.oblaro.academiaanantu.Modules.Fees

/** Make payment at bill level: the pending bills only, paid together. */
class MakePaymentActivity2 : MakePaymentActivity() {
    override fun selectedTab() = 1
}
