// Stand-in for ACProgressFlower (cc.cloudist.acplibrary): the app's progress dialog, here a plain dialog
// holding a spinning ProgressBar (the flower's look is not drawn).
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, like the other style setters; the library draws its flower with them.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            return this;
        }

        public Builder petalThickness(int thickness) {
            return this;
        }

        public Builder speed(float speed) {
            return this;
        }

        public Builder fadeColor(int color) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(context);
        }
    }
}
