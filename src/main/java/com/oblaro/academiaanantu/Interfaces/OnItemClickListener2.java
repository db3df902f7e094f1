/*
 * Like OnItemClickListener, with a flag that separates edit taps from other taps.
 */
package com.oblaro.academiaanantu.Interfaces;

import android.view.View;

public interface OnItemClickListener2 {
    void onItemClick(View view, int position, boolean isEdit);
}
