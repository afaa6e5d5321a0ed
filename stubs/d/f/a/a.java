// Stand-in for an outside library that HomeActivity.setupUI calls with the activity: nothing in the
// app reads anything back or shows what it does, so both calls do nothing.
package d.f.a;

import android.app.Activity;

public final class a {

    public static void i(Activity activity) {
    }

    public static void o(Activity activity) {
    }
}
