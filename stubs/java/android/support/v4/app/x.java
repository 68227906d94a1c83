package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's notification builder under its second name.
 */
public class x {
    public static class b_2 extends NotificationCompat.Builder {
        public b_2(Context context) {
            super(context, "notify_wallpaper_changed");
        }

        @Override
        public b_2 a(CharSequence title) {
            super.a(title);
            return this;
        }

        @Override
        public b_2 b(CharSequence text) {
            super.b(text);
            return this;
        }

        @Override
        public b_2 a(android.app.PendingIntent intent) {
            super.a(intent);
            return this;
        }

        @Override
        public b_2 a(int icon) {
            super.a(icon);
            return this;
        }
    }
}
