// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview): the image getter for <img> tags; it
// fetches nothing and gives each image an empty placeholder.
package org.sufficientlysecure.htmltextview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    /**
     * Ignores textView; the library redraws it after each image loads.
     */
    public HtmlHttpImageGetter(TextView textView) {
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
        placeholder.setBounds(0, 0, 0, 0);
        return placeholder;
    }
}
