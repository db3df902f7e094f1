// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview): a TextView that shows HTML.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // Unlike the library, adds no tag handler and no clickable links.
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
    }
}
