package ng.gov.von.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. The system property "von.site" (a test or run setting) sends the
 * requests for https://von.gov.ng to another address; on a device it is unset and nothing changes.
 */
public class VolleyClient {

    private static final String SITE = "https://von.gov.ng";

    private static VolleyClient sInstance;
    private final RequestQueue mRequestQueue;

    private VolleyClient(Context context) {
        final String site = System.getProperty("von.site");
        HurlStack stack = new HurlStack(site == null ? null : new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return originalUrl.startsWith(SITE) ? site + originalUrl.substring(SITE.length()) : originalUrl;
            }
        });
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static synchronized VolleyClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyClient(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * News pages can be large: a longer timeout than Volley's 2.5 s, with one retry.
     */
    public static RetryPolicy customVolleyRetryPolicy() {
        return new DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
