/*
 * Shows one news story: onCreateView reads the story id and category from the fragment arguments,
 * looks for a stored copy in the local database, and either renders it with showNewsFullStory or
 * requests it over the network with fetchNews. The `news` field is the shared state. The options
 * menu reads it to decide which items to show, and the favourite, share and open-in-browser
 * actions act on it. A network load sets it and then rebuilds the menu. Toggling the favourite
 * updates both the offline-news rows and the favourites store, offers an undo, and tells a
 * registered listener that the favourites list changed. Any failed network load shows a message
 * and leaves through the host activity's back handling.
 */
package ng.gov.von.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import ng.gov.von.HomeActivity;
import ng.gov.von.R;
import ng.gov.von.constant.Constants;
import ng.gov.von.database.DBOPS;
import ng.gov.von.interfaces.FragmentInteraction;
import ng.gov.von.interfaces.OnFavouritesListChanged;
import ng.gov.von.model.NewsItem;
import ng.gov.von.network.JSONExtractors;
import ng.gov.von.network.VolleyClient;
import ng.gov.von.util.DateTimeUtil;
import ng.gov.von.util.Fonts;
import ng.gov.von.util.SnackbarUtil;
import ng.gov.von.util.StringMan;
import ng.gov.von.util.VONLog;

import org.json.JSONObject;

public class NewsDetailsFragment extends Fragment {

    /**
     * Host activity captured in onCreateView; used for the database, fonts, Glide and toasts.
     */
    private Activity context;
    private View rootView;
    private WebView mWebView;
    private CoordinatorLayout mCoordinatorRootLayout;
    private TextView mNewsTitle, mNewsDate;
    private ImageView mNewsFeaturedImage, mCloseNewsDetails;
    private AppBarLayout mNewsAppBarLayout;
    private ProgressBar mFullStoryProgress;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Kept in a field so the response callback can ask whether this same request was cancelled.
     */
    private JsonObjectRequest newsRequest;
    private FragmentInteraction fragmentInteraction;
    private View mNewsContent;

    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Category of the page that opened the story; it selects which stored table is searched.
     */
    int CURRENT_PAGE_INDEX;
    int FAVOURITE;
    int NEWS_ID;
    DBOPS dbops;

    private MenuItem shareItem, openInBrowser;
    private ShareActionProvider mShareActionProvider;
    /**
     * Story being shown; null until found in the database or fetched, and while null the story
     * menu items stay hidden.
     */
    private NewsItem news;
    private MenuItem favouriteItem;
    OnFavouritesListChanged onFavouritesListChanged;

    /**
     * The listener stays null unless set here, so every notification path checks it before
     * calling.
     */
    public void setOnFavouritesListChanged(OnFavouritesListChanged onFavouritesListChanged) {
        this.onFavouritesListChanged = onFavouritesListChanged;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_news_details, container, false);
        context = getActivity();

        //GET INTENT EXTRAS
        NEWS_ID = getArguments().getInt("_id");
        FAVOURITE = getArguments().getInt("_favourite");
        CURRENT_PAGE_INDEX = getArguments().getInt("news_category");

        toolbar = rootView.findViewById(R.id.toolbar);
        mNewsFeaturedImage = rootView.findViewById(R.id.img_header);
        mCoordinatorRootLayout = rootView.findViewById(R.id.news_details_root_layout);
        mFullStoryProgress = rootView.findViewById(R.id.news_full_story_pb);
        mNewsAppBarLayout = rootView.findViewById(R.id.app_bar);

        // Makes this layout's toolbar the activity's action bar, so the up button and the title
        // set later apply to it.
        if ((AppCompatActivity) getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        //SET NEWS TITLE, DATE AND MAIN STORY CONTENT
        mNewsTitle = rootView.findViewById(R.id.news_content_title);
        mNewsDate = rootView.findViewById(R.id.news_content_date);
        mWebView = rootView.findViewById(R.id.web_view_content);
        WebSettings settings = mWebView.getSettings();
        // Masking screenLayout yields the size class; large and extra-large screens get a 22
        // default font size in the web view.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            settings.setDefaultFontSize(22);
        }

        // Hidden until showNewsFullStory fills it, so an empty header is not shown while a network
        // fetch is pending.
        mNewsAppBarLayout.setVisibility(View.GONE);

        // Exceptions from opening or reading the database end up here as a long toast; the view is
        // still returned, with the progress bar left showing.
        try {
            dbops = new DBOPS(context);
            // Page 7 lists favourites, which are stored separately
            if (CURRENT_PAGE_INDEX == 7) {
                news = dbops.getFavouriteOfflineNewsFor(String.valueOf(NEWS_ID));
            } else {
                news = dbops.getOfflineNewsWithID(String.valueOf(NEWS_ID), CURRENT_PAGE_INDEX);
            }

            // A null result means no stored copy exists for this id and category, so the story is
            // requested from the network instead.
            if (news != null) {
                showNewsFullStory(news);
            } else {
                fetchNews(NEWS_ID);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Failed to initialize News Details. " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Enables onCreateOptionsMenu; when the story came from the database, `news` is already
        // set by the time the menu is built.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Tells the listener that the favourites list may need reloading; it does nothing when no
     * listener is registered.
     */
    private void notifyFavouritesChanged() {
        if (onFavouritesListChanged != null) {
            onFavouritesListChanged.setOnFavouritesListChanged(true);
        }
    }

    /**
     * rootView is assigned in onCreateView before any call, so this guard only skips rendering if
     * the view was never inflated.
     */
    private void showNewsFullStory(NewsItem newsItem) {
        if (rootView != null) {
            // Titles are parsed as HTML so that entities and inline tags show as text rather than
            // raw markup.
            mNewsTitle.setText(Html.fromHtml(newsItem.getTitle()));
            mNewsDate.setText(DateTimeUtil.getTimeAgo(newsItem.getDate(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 16, getContext()));

            mNewsTitle.setTypeface(Fonts.titleFont(context));
            mNewsDate.setTypeface(Fonts.bodyFont(context));

            // The content string is HTML loaded with an empty base URL; declaring utf-8 keeps
            // non-ASCII characters intact.
            mWebView.loadDataWithBaseURL("",
                    newsItem.getContent(), "text/html; charset=utf-8", "utf-8", "");

            Glide.with(context)
                    .load(newsItem.getFeaturedImageWP()).apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(mNewsFeaturedImage);

            if (actionBar != null) {
                // The story's category is used as an index into pageTitles, so it must be within
                // that array's bounds.
                actionBar.setTitle(Constants.pageTitles[newsItem.getCategory()]);
            }

            // Progress is hidden and the header revealed only after every view has been filled.
            mFullStoryProgress.setVisibility(View.GONE);

            mNewsAppBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items the activity added, so only this screen's menu shows; the
        // activity's inflater is used rather than the one passed in.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.news_details_menu, menu);
        shareItem = menu.findItem(R.id.action_share_news_story);
        favouriteItem = menu.findItem(R.id.action_favourite);
        openInBrowser = menu.findItem(R.id.action_open_in_browser);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // With no story loaded there is nothing to favourite, share or open, so those three items
        // are hidden until a fetch rebuilds the menu.
        if (news != null) {
            // A favourite value of 0 marks the story as a favourite
            if (news.getFavourite() == 0) {
                favouriteItem.setIcon(R.drawable.ic_star);
                favouriteItem.setTitle("Remove from favourites");
            } else {
                favouriteItem.setIcon(R.drawable.ic_star_open);
                favouriteItem.setTitle("Add to favourites");
            }
            setShareIntent();
        } else {
            favouriteItem.setVisible(false);
            shareItem.setVisible(false);
            openInBrowser.setVisible(false);
        }
    }

    /**
     * Builds a plain-text message of a fixed prefix, the title and the story URL, and installs it
     * only if some app can handle ACTION_SEND.
     */
    private void setShareIntent() {
        if ((mShareActionProvider != null) & (news != null)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "I saw this on the VON News App and thought you should see it: \n\n" +
                            news.getTitle() + "\n" +
                            news.getNewsURL());
            shareIntent.setType("text/plain");
            if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Going up leaves through the activity's back handling and flags the favourites list as
        // changed, so a list screen can refresh after a toggle.
        if (itemId == android.R.id.home) {
            ((HomeActivity) getActivity()).onBackPressed();
            if (onFavouritesListChanged != null) {
                onFavouritesListChanged.setOnFavouritesListChanged(true);
            }
            return true;
        } else if (itemId == R.id.action_favourite) {
            toggleFavouriteStatus();
            return true;
        } else if (itemId == R.id.action_open_in_browser) {
            if (news != null) {
                Intent openInBrowser = new Intent(Intent.ACTION_VIEW);
                openInBrowser.setData(Uri.parse(news.getNewsURL()));
                if (openInBrowser.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(openInBrowser);
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reached only through the favourite item, which is visible only when `news` is set. Every
     * offline row whose id matches gets the new flag. For example, if news has favourite 1, then
     * it and each matching row become 0, the story is inserted into the favourites store, and the
     * icon becomes the filled star. Undo reverses exactly those steps.
     */
    private void toggleFavouriteStatus() {
        // Declared final so the undo listeners below update and persist the same item objects that
        // were changed here.
        final ArrayList<NewsItem> newsItems = dbops.getOfflineNews();
        if (news.getFavourite() != 0) {
            //ADD TO FAVOURITES
            news.setFavourite(0);
            for (NewsItem item : newsItems) {
                if (item.getNewsID().intValue() == news.getNewsID().intValue()) {
                    item.setFavourite(0);
                    dbops.updateNewsItemFavouriteStatus(item);
                }
            }
            dbops.insertFavouriteNews(news);
            favouriteItem.setIcon(R.drawable.ic_star);
            favouriteItem.setTitle("Remove from favourites");
            Snackbar snackbar = Snackbar.make(rootView, "Added to favourites", Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            news.setFavourite(1);
                            for (NewsItem item : newsItems) {
                                if (item.getNewsID().intValue() == news.getNewsID().intValue()) {
                                    item.setFavourite(1);
                                    dbops.updateNewsItemFavouriteStatus(item);
                                }
                            }
                            dbops.deleteFavouriteNews(news);
                            favouriteItem.setIcon(R.drawable.ic_star_open);
                            favouriteItem.setTitle("Add to favourites");
                            notifyFavouritesChanged();
                        }
                    });
            snackbar.setActionTextColor(Color.parseColor("#ff4081"));
            snackbar.show();
        } else {
            //REMOVE FROM FAVOURITES
            news.setFavourite(1);
            for (NewsItem item : newsItems) {
                if (item.getNewsID().intValue() == news.getNewsID().intValue()) {
                    item.setFavourite(1);
                    dbops.updateNewsItemFavouriteStatus(item);
                }
            }
            dbops.deleteFavouriteNews(news);
            favouriteItem.setIcon(R.drawable.ic_star_open);
            favouriteItem.setTitle("Add to favourites");
            Snackbar snackbar = Snackbar.make(rootView, "Removed from favourites", Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            news.setFavourite(0);
                            for (NewsItem item : newsItems) {
                                if (item.getNewsID().intValue() == news.getNewsID().intValue()) {
                                    item.setFavourite(0);
                                    dbops.updateNewsItemFavouriteStatus(item);
                                }
                            }
                            dbops.insertFavouriteNews(news);
                            favouriteItem.setIcon(R.drawable.ic_star);
                            favouriteItem.setTitle("Remove from favourites");
                            notifyFavouritesChanged();
                        }
                    });
            snackbar.setActionTextColor(Color.parseColor("#ff4081"));
            snackbar.show();
        }
        // Runs for both branches as soon as the toggle happens, before the user has any chance to
        // undo it.
        notifyFavouritesChanged();
    }

    /**
     * Requests one story with a GET. The endpoint is built from the id and the breaking-news
     * category, and the first JSON entry is parsed into a NewsItem.
     */
    private void fetchNews(int newsId) {
        VONLog.debug("About to fetch news using volley");
        newsRequest = new JsonObjectRequest(Request.Method.GET, StringMan.getNewsEndpoint(getContext(), 0, newsId,
                StringMan.getCategoryForCurrentPage(getContext(), StringMan.BREAKING_NEWS)),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A cancelled request skips rendering and simply leaves the screen.
                if (!newsRequest.isCanceled()) {
                    VONLog.debug("Fetched news using volley");
                    if (response != null) {
                        try {
                            NewsItem newsItem = JSONExtractors.toNewsItem(response, 0);
                            if (newsItem != null) {
                                news = newsItem;
                                showNewsFullStory(newsItem);
                                // The menu was built while `news` was null; rebuilding it reveals
                                // the favourite, share and browser items and sets the share
                                // intent.
                                getActivity().invalidateOptionsMenu();
                            } else {
                                SnackbarUtil.showToast(getContext(), "Oops! There was a problem loading news content.", Toast.LENGTH_LONG);
                                navigateBackToActivity();
                            }
                        } catch (Exception e) {
                            // A parse failure is handled the same way as an empty result: a toast
                            // is shown and the screen is left.
                            e.printStackTrace();
                            SnackbarUtil.showToast(getContext(), "Oops! There was a problem loading news content.", Toast.LENGTH_LONG);
                            navigateBackToActivity();
                        }
                    } else {
                        SnackbarUtil.showToast(getContext(), "Oops! That story is not available right now.", Toast.LENGTH_LONG);
                        navigateBackToActivity();
                    }
                } else {
                    navigateBackToActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including running out of retries under the custom policy,
                // ends with a connection message and a return to the previous screen.
                VONLog.error(error.getMessage());
                SnackbarUtil.showToast(getContext(), "There was a problem loading news story. Please check your internet connection.", Toast.LENGTH_LONG);
                navigateBackToActivity();
            }
        });
        // The retry policy must be set before the request is queued, since the queue reads it
        // while dispatching the request.
        newsRequest.setRetryPolicy(VolleyClient.customVolleyRetryPolicy());
        // Adding JsonObject request to request queue
        VolleyClient.getInstance(getContext()).addToRequestQueue(newsRequest);
        // The queue is started explicitly after the request is added.
        VolleyClient.getInstance(getContext()).getRequestQueue().start();
        VONLog.error("Volley request added to queue: " + newsRequest.toString());
    }

    /**
     * getActivity is null once the fragment has detached, for example when a response arrives
     * after the user has already left, so back navigation is skipped in that case.
     */
    private void navigateBackToActivity() {
        if (getActivity() != null){
            ((HomeActivity) getActivity()).onBackPressed();
        }
    }
}
