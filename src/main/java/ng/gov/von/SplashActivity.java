/*
 * Runs first-launch setup, or goes straight to HomeActivity once setup has finished. On first
 * launch it signs in to Firebase anonymously and stores the instance token. It then downloads news
 * for category page 0, stores it offline, and continues through initSettings, which clears the
 * first-launch flag and checks Google Play services. A failure at any of these steps replaces the
 * progress views with a tappable message that retries the download. Views are bound only in the
 * first-launch branch, so the UI helpers depend on that branch having run.
 */
package ng.gov.von;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;
import ng.gov.von.network.JSONExtractors;
import ng.gov.von.network.VolleyClient;
import ng.gov.von.util.Fonts;
import ng.gov.von.util.SharedPreferencesUtil;
import ng.gov.von.util.StringMan;
import ng.gov.von.util.VONConfig;
import ng.gov.von.util.VONLog;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferencesUtil sharedPrefs;
    private DBOPS dbops;
    private TextView mNewsNotAvailable;
    private ProgressBar mNewsFetchProgress;
    private ImageView mVONLogo;

    private FrameLayout mSettingUpLayout;
    private TextView mSettingUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs = SharedPreferencesUtil.getInstance(this);
        // IsFirstLaunch defaults to true and is cleared only in the logged-in branch of
        // initSettings, so setup repeats on each start until that point is reached.
        if (sharedPrefs.getBoolean("IsFirstLaunch", true)) {
            setContentView(R.layout.activity_splash);
            mSettingUpLayout = (FrameLayout) findViewById(R.id.setting_up_layout);
            mNewsFetchProgress = (ProgressBar) findViewById(R.id.progress_view_splash);
            mNewsNotAvailable = (TextView) findViewById(R.id.failed_fetch_news_splash);
            mVONLogo = (ImageView) findViewById(R.id.von_logo_splash);
            mSettingUp = (TextView) findViewById(R.id.setting_up_splash);

            mNewsNotAvailable.setOnClickListener(this);

            mNewsFetchProgress.setMax(7);
            mNewsFetchProgress.setIndeterminate(false);

            mNewsNotAvailable.setTypeface(Fonts.bodyFont(this));
            mSettingUp.setTypeface(Fonts.titleFont(this));

            dbops = new DBOPS(this);

            // When sign-in fails, both listeners run, because the completion listener also
            // receives failed tasks; each shows the retry message, and showing it twice changes
            // nothing.
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // The download is started before the token is read, so it does not depend
                        // on the token; getToken can return null when no token has been issued
                        // yet.
                        pullFirstNews();
                        String token = FirebaseInstanceId.getInstance().getToken();
                        SharedPreferencesUtil.getInstance(SplashActivity.this).putString("UserToken", token);
                        Toast.makeText(SplashActivity.this, "Hello!", Toast.LENGTH_LONG).show();
                    } else {
                        toggleFailedInfo(true);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(SplashActivity.this, "Failed to setup VON News", Toast.LENGTH_LONG).show();
                    toggleFailedInfo(true);
                }
            });
        } else {
            launchHomeActivity();
        }
    }

    private void pullFirstNews() {
        // With no network, nothing is queued and the retry message appears at once.
        if (VONConfig.isNetworkAvailable(SplashActivity.this)) {
            toggleFailedInfo(false);
            fetchNews(0);
        } else {
            toggleFailedInfo(true);
        }
    }

    private void toggleFailedInfo(boolean visible) {
        // Animates the change within the setup layout: true hides logo, title and progress and
        // shows the retry text, and false does the reverse.
        TransitionManager.beginDelayedTransition(mSettingUpLayout);
        if (!visible) {
            mNewsNotAvailable.setVisibility(View.GONE);
            mVONLogo.setVisibility(View.VISIBLE);
            mSettingUp.setVisibility(View.VISIBLE);
            mNewsFetchProgress.setVisibility(View.VISIBLE);
        } else {
            mNewsNotAvailable.setVisibility(View.VISIBLE);
            mVONLogo.setVisibility(View.GONE);
            mSettingUp.setVisibility(View.GONE);
            mNewsFetchProgress.setVisibility(View.GONE);
        }
    }

    private void launchHomeActivity() {
        Intent home = new Intent(SplashActivity.this, HomeActivity.class);
        // finish() takes the splash off the back stack, so Back from home does not return here;
        // the flag turns off the transition animation.
        home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(home);
        finish();
    }

    private void initSettings() {
        // IsLoggedIn defaults to true, so this branch runs only if false was stored; it opens home
        // and resets the flag without clearing IsFirstLaunch, so the next start runs setup again.
        if (!SharedPreferencesUtil.getInstance(this).getBoolean("IsLoggedIn", true)) {
            VONLog.debug("User is not logged in");
            launchHomeActivity();
            SharedPreferencesUtil.getInstance(SplashActivity.this)
                    .putBoolean("IsLoggedIn", true);

        } else {
            // The flag is cleared before the Play services check, so a device that fails the check
            // still skips setup on its next start.
            sharedPrefs.putBoolean("IsFirstLaunch", false);
            if (checkPlayServices())
                launchHomeActivity();
            else {
                toggleFailedInfo(true);
            }
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Returns true only for SUCCESS. A resolvable error shows the Play services dialog with
        // request code 1000, and any other error is logged; both stop setup at the retry message.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 1000)
                        .show();
            } else {
                Log.e("", "This device does not support google play services.");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retrying repeats only the network check and the download; anonymous sign-in is not
            // attempted again.
            case R.id.failed_fetch_news_splash:
                pullFirstNews();
                break;
        }
    }

    /**
     * Fetches a JSON array from the endpoint StringMan builds for category page 0; on success the
     * rows replace the offline news stored for type 0 and setup continues.
     */
    private void fetchNews(final int newsTypeId) {
        JsonArrayRequest newsRequest = new JsonArrayRequest(Request.Method.GET,
                StringMan.getNewsEndpoint(this, 0, 25,
                        StringMan.getCategoryForCurrentPage(getApplicationContext(), 0)),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null) {
                            try {
                                ArrayList<NewsItem> fetchedItems = JSONExtractors.toNewsItems(response, 0);
                                // Mark fetched items that are already stored offline as favourites
                                ArrayList<NewsItem> dbFavourites = dbops.getFavouriteOfflineNews();
                                for (NewsItem fetchedItem : fetchedItems) {
                                    for (NewsItem dbFavourite : dbFavourites) {
                                        // IDs are compared by int value, so a match depends on the
                                        // number and not on object identity; each match sets the
                                        // item's favourite field to 0.
                                        if (fetchedItem.getNewsID().intValue() == dbFavourite.getNewsID().intValue())
                                            fetchedItem.setFavourite(0);
                                    }
                                }

                                // An empty array neither replaces stored news nor shows the retry
                                // message, so the progress view stays on screen. Clearing before
                                // inserting keeps old and new rows for type 0 from mixing.
                                if (fetchedItems.size() > 0) {
                                    dbops.clearOfflineNewsFor(0);
                                    dbops.insertNews(fetchedItems);
                                    initSettings();
                                }
                            } catch (JSONException e) {
                                VONLog.error(e.getMessage());
                                mNewsFetchProgress.setVisibility(View.GONE);
                                toggleFailedInfo(true);
                            }
                        } else {
                            mNewsFetchProgress.setVisibility(View.GONE);
                            toggleFailedInfo(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VONLog.error(error.getMessage());
                        mNewsFetchProgress.setVisibility(View.GONE);
                        toggleFailedInfo(true);
                    }
                }
        ) {
            // HIGH lets the Volley queue dispatch this ahead of lower-priority requests waiting at
            // the same time.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // The tag lets the request queue cancel this request by tag.
        newsRequest.setTag("news0");
        newsRequest.setRetryPolicy(VolleyClient.customVolleyRetryPolicy());
        VolleyClient.getInstance(this).addToRequestQueue(newsRequest);
    }
}
