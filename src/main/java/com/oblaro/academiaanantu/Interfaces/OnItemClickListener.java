/*
 * Receives the tapped view and its position in the list.
 */
package com.oblaro.academiaanantu.Interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
