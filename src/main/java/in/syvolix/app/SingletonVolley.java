package in.syvolix.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue (the blog's requests), built on the application context.
 */
public class SingletonVolley {

    private static SingletonVolley instance;
    private final RequestQueue requestQueue;

    private SingletonVolley(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingletonVolley getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonVolley(context);
        }
        return instance;
    }

    /**
     * shouldCache false (a refresh) skips Volley's cache for this request.
     */
    public <T> void addToRequestQueue(Request<T> request, boolean shouldCache) {
        request.setShouldCache(shouldCache);
        requestQueue.add(request);
    }
}
