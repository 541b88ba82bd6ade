// Stand-in for the networking library android.jiang.com.library (not served by any registry):
// the shared HTTP task that holds the app's one Gson instance.
package android.jiang.com.library;

import com.google.gson.Gson;

public class OkHttpTask {
    private static final OkHttpTask INSTANCE = new OkHttpTask();
    private final Gson mGson = new Gson();

    public static OkHttpTask getInstance() {
        return INSTANCE;
    }

    public Gson getmGson() {
        return mGson;
    }
}
