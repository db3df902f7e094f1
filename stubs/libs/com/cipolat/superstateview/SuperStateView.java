// Stand-in for SuperStateView (com.cipolat.superstateview): the empty/error state view, a title and a
// subtitle stacked in a LinearLayout.
package com.cipolat.superstateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperStateView extends LinearLayout {

    private final TextView title;
    private final TextView subTitle;

    public SuperStateView(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the view's own XML attributes and shows no state image, unlike the library.
     */
    public SuperStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        subTitle = new TextView(context);
        subTitle.setGravity(Gravity.CENTER);
        addView(title);
        addView(subTitle);
    }

    public String getTitleText() {
        return title.getText().toString();
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setSubTitleText(String text) {
        subTitle.setText(text);
    }
}
