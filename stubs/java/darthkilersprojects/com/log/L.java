// Stand-in for the darthkilersprojects.com.log.L logging helper, which is not served: debug
// logging on android.util.Log.
package darthkilersprojects.com.log;

import android.util.Log;

public class L {
    private static final String TAG = "L";

    public static void show(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void show(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
