/*
 * Shows one page of news in a scrolling list, filled from the local database and refreshed from a
 * JSON news endpoint. Database reads run on a background thread and land on the main thread, where
 * newsList is replaced and the adapter is notified. Server fetches go through Volley; the response
 * is parsed and stored in the database, and then the list is reread from there. Becoming visible
 * schedules a first fetch or reload, a periodic refresh whose delay grows after each run, and a
 * minute ticker that rebinds rows; hiding, pausing, saving state or destroying stop these again.
 * Page 7 shows stored favourites and never asks the network.
 */
package ng.gov.von.news;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ng.gov.von.R;
import ng.gov.von.database.DBOPS;
import ng.gov.von.interfaces.OnFavouritesListChanged;
import ng.gov.von.interfaces.OnJSONNewsDownload;
import ng.gov.von.interfaces.RecyclerClickListener;
import ng.gov.von.listener.RecyclerTouchListener;
import ng.gov.von.model.NewsItem;
import ng.gov.von.network.JSONExtractors;
import ng.gov.von.network.VolleyClient;
import ng.gov.von.util.StringMan;
import ng.gov.von.util.VONConfig;
import ng.gov.von.util.VONLog;

import org.json.JSONArray;

public class NewsFragment extends Fragment implements OnFavouritesListChanged {
    /**
     * Called back by the details screen opened in showNewsDetails; rereads this page from the
     * database so a changed favourite shows at once, without the update prompt that periodic
     * refreshes use.
     */
    @Override
    public void setOnFavouritesListChanged(final boolean status) {
        updateNewsListView(false);
        mNewsListView.refreshDrawableState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests and the first-load and periodic callbacks when the fragment leaves the
        // foreground; onResume starts them again for a visible page.
        stopTheNewsUpdateFromServer();
        removeRefreshNewsListViewLatestUpdateCallback();
        removeUpdateNewsFromServerCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The date ticker reposts itself, so it is stopped with the page.
        toggleRefreshListWithUpdatedNewsDate(false);
    }

    @Override
    public void onResume() {
        VONLog.debug("News Fragment OnResume");
        super.onResume();
        // A visible page starts again what onPause stopped: its first load and periodic refresh.
        if (getUserVisibleHint() && (handler != null) && (runnable != null)) {
            handler.removeCallbacks(runnable);
            // The 300 ms delay matches setUserVisibleHint; the runnable itself retries every 100
            // ms while getView() is still null.
            handler.postDelayed(runnable, 300);
        }
    }
    // the fragment initialization parameters, e.g. ARG_ID
    public static final String ARG_ID = "_id";
    public static final String ARG_FAVOURITE = "_favourite";
    public static final String ARG_NEWS_CATEGORY = "news_category";

    public static final String ARG_NEWS_ID = "param2";
    public static final String CURRENT_PAGE = "CurrentPage";

    /**
     * Extra items asked for each time the list is scrolled near its end; with 25 rows shown, the
     * next request asks for 45.
     */
    private static final int NEWS_COUNT_INCREMENT = 20;
    /**
     * Smallest limit for a full request. Swipe refresh always asks for exactly this many, so the
     * stored page drops back to 25 items after loading more.
     */
    public static final int DEFAULT_NEWS_COUNT = 25;

    int mCurrentPage;

    RecyclerView mNewsListView;
    TextView mNoNewsAvailable;
    SwipeRefreshLayout mRefreshLayout;
    private RelativeLayout mChildRootView;

    private ProgressBar mMoreContentProgress;

    private ImageView mNewsThumbail;

    private String transitionName;

    private LinearLayoutManager layoutManager;
    /**
     * Snapshot taken by the scroll listener; totalItemCount is read again later by the delayed
     * load-more runnable.
     */
    private int pastVisibleItems, totalItemCount;
    /**
     * Guard against overlapping fetches: the scroll load-more and the periodic refresh set both,
     * and the fetch outcomes handled here clear both.
     */
    private boolean isRefreshing, isLoading;

    /**
     * Rows left before the end of the list that start loading more.
     */
    private int visibleThreshold = 5;

    public static OnJSONNewsDownload onJSONNewsDownload;

    public NewsFragment() {
        // Required empty public constructor

    }

    /**
     * Backing list shared with the adapter; it is only changed on the main thread, by clear then
     * addAll, followed by a notify.
     */
    ArrayList<NewsItem> newsList = new ArrayList<>();


    /**
     * First-load job, scheduled when the page becomes visible.
     */
    private Handler handler;
    private Runnable runnable;

    DBOPS dbops;

    /**
     * Periodic refresh job, created by refreshNewsListFromServerWithLatestUpdate.
     */
    private Handler updateHandler;
    private Runnable updateRunnable;

    /**
     * Minute ticker that rebinds rows; see toggleRefreshListWithUpdatedNewsDate.
     */
    private Handler    newsDateHandler;
    private Runnable   newsDateRunnable;

    private static AsyncTask<String, Integer, Boolean> updateDatabaseAsync;

    /**
     * Use this factory method to create a new instance of
     * this fragment for the given page.
     *
     * @param page the page whose news this fragment shows.
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(int page) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        // Page number read back in onCreate; it picks the category, the database rows and the
        // Volley tag.
        args.putInt(CURRENT_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCurrentPage = getArguments().getInt(CURRENT_PAGE);

            VONLog.debug("Current Page Instantiating: "+mCurrentPage);
        }
        // Database helper used from background threads by both Singles below.
        dbops = new DBOPS(getContext());
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_featured, container, false);

        mChildRootView = rootView.findViewById(R.id.news_list_content);

        mNewsListView = rootView.findViewById(R.id.news_featured_view);

        mNoNewsAvailable = rootView.findViewById(R.id.no_news_available);
        mRefreshLayout = rootView.findViewById(R.id.swipe);

        mMoreContentProgress = rootView.findViewById(R.id.loading_more_content_pb);

        layoutManager = new LinearLayoutManager(getActivity());

        mNewsListView.setDrawingCacheEnabled(true);

        // Library decorator that reserves room above the first row for the collapsing pager
        // header.
        mNewsListView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        mNewsListView.setLayoutManager(layoutManager);

        mNewsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can reach the end, so upward moves are ignored.
                if (dy > 0){
                    totalItemCount     = layoutManager.getItemCount();
                    pastVisibleItems   = layoutManager.findLastVisibleItemPosition();

                    // Example: 25 items with the last visible at position 20 gives 25 <= 20 + 5,
                    // so a load starts asking for 45 items.
                    if ( (totalItemCount <= (pastVisibleItems + visibleThreshold)) &&
                            !isLoading ) {
                        if (!isRefreshing) {
                            // Both flags are set before posting, so further scroll events during
                            // the 200 ms delay don't queue more loads.
                            isLoading     = true;

                            isRefreshing  = true;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // toggle progress bar
                                    toggleRefreshMoreContent(true);

                                    // The endpoint is called with offset 0, so loading more
                                    // refetches the whole list with a larger limit rather than the
                                    // next slice; updateNewsFromServer stops once the limit
                                    // reaches 100.
                                    updateNewsFromServer((totalItemCount + NEWS_COUNT_INCREMENT),
                                            false, false);
                                }
                            }, 200);
                        }
                    } else {
                        // Leaving the threshold zone re-arms the check even while a fetch runs;
                        // isRefreshing still blocks a second load.
                        isLoading = false;
                    }
                }
            }
        });

        VONLog.debug("No of news items in database: "+newsList.size());

        nla = new NewsListAdapter(getActivity(), newsList);

        nla.setHasStableIds(true);

        ((SimpleItemAnimator) mNewsListView.getItemAnimator()).setSupportsChangeAnimations(false);

        mNewsListView.setAdapter(nla);

        // Library call that ties this list's scrolling to the pager header.
        MaterialViewPagerHelper.registerRecyclerView(getContext(), mNewsListView);

        mNewsListView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mNewsListView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {

                try {
                    mNewsThumbail = view.findViewById(R.id.news_image);

                    // position comes from the touch listener and indexes newsList directly; a
                    // stale index throws and is only logged by the catch.
                    showNewsDetails(newsList.get(position));

                }catch (Exception e){
                    VONLog.error("An error occured: "+e.getMessage());
                }
                VONLog.debug("Recycler item clicked");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe asks for the default count and shows the spinner; it doesn't set
                // isRefreshing or isLoading.
                updateNewsFromServer(DEFAULT_NEWS_COUNT, true, false);
            }
        });

        return rootView;
    }

    /**
     * Opens the detail screen in the activity's main container. add rather than replace keeps this
     * fragment and its list alive beneath it, and the back stack entry lets Back return here.
     */
    private void showNewsDetails(NewsItem newsItem)
    {

        FragmentManager fragmentManager  =  getActivity().getSupportFragmentManager();

        NewsDetailsFragment newsFragment = new NewsDetailsFragment();

        // Registers this fragment, so favourite changes made in the details screen reload this
        // list.
        newsFragment.setOnFavouritesListChanged(this);

        Bundle args = new Bundle();

        args.putInt(ARG_ID, newsItem.getNewsID());
        // The details screen receives the page number under ARG_NEWS_CATEGORY.
        args.putInt(ARG_NEWS_CATEGORY, mCurrentPage);
        args.putInt(ARG_FAVOURITE, newsItem.getFavourite());

        newsFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        fragmentTransaction.add(R.id.main_cont, newsFragment)
                .addToBackStack("news_details").commit();

    }

    NewsListAdapter nla;

    private int defaultChangeDuration = 250;

    /**
     * Rereads the page from the database off the main thread and swaps it into newsList on the
     * main thread. With periodicRefresh set and more rows than are shown, outside the favourites
     * page, the swap waits until the user accepts an indefinite Snackbar; otherwise it applies at
     * once.
     */
    private void updateNewsListView(final boolean periodicRefresh){

        newsItemsSingle()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ArrayList<NewsItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(final ArrayList<NewsItem> latestNewsItems) {
                        // Captured before the swap; the Snackbar action compares against this old
                        // size later.
                        int prevSize = newsList.size();

                        if (periodicRefresh){
                            if (latestNewsItems.size() > prevSize && mCurrentPage != 7){
                                Snackbar snackbar = Snackbar.make(rootView, "This page has an update. Update now?",
                                        Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction("YES", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        newsList.clear();
                                        newsList.addAll(latestNewsItems);

                                        if (newsList.size()> prevSize) {
                                            // If the reader is near the old end, jump to the first
                                            // new row. Example: prevSize 25 and last visible 24 >
                                            // 23, so the list scrolls to position 25.
                                            if (layoutManager.findLastVisibleItemPosition() > (prevSize - 2)) {
                                                mNewsListView.scrollToPosition(prevSize);
                                            }
                                        }

                                        mNoNewsAvailable.setVisibility(View.GONE);
                                        nla.notifyDataSetChanged();
                                    }
                                });
                                snackbar.show();
                            }else{
                                // Same swap without asking, used when the list didn't grow or this
                                // is the favourites page.
                                newsList.clear();
                                newsList.addAll(latestNewsItems);

                                if (newsList.size() > prevSize) {
                                    if (layoutManager.findLastVisibleItemPosition() > (prevSize - 2)) {
                                        mNewsListView.scrollToPosition(prevSize);
                                    }
                                }

                                mNoNewsAvailable.setVisibility(View.GONE);
                                nla.notifyDataSetChanged();

                            }
                        }else {

                            newsList.clear();
                            newsList.addAll(latestNewsItems);

                            if (newsList.size() > prevSize) {
                                if (layoutManager.findLastVisibleItemPosition() > (prevSize - 2)) {
                                    mNewsListView.scrollToPosition(prevSize);
                                }
                            }

                            nla.notifyDataSetChanged();
                        }

                        // The empty message waits for FLAG_PAGE_UPDATED, so a page with no cache
                        // shows nothing until a fetch has run or the limit stopped it; page 7 gets
                        // its own wording.
                        if (newsList.size() >= 1) {
                            mNoNewsAvailable.setVisibility(View.GONE);
                        }else {
                            if (FLAG_PAGE_UPDATED) {
                                mNoNewsAvailable.setVisibility(View.VISIBLE);
                                if (mCurrentPage == 7){
                                    mNoNewsAvailable.setText("Hey! You don't have favourites yet");
                                }else {
                                    mNoNewsAvailable.setText("There was a problem loading this content. Please check your internet connection and swipe to refresh.");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}
                });
    }

    private void toggleRefreshLayout(boolean shouldRefresh){
        // The null check lets this run from callbacks that arrive before onCreateView has set the
        // views.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(shouldRefresh);
        }
    }

    private void toggleRefreshMoreContent(boolean shouldShow){
        if (mMoreContentProgress != null) {
            if (shouldShow) {
                mMoreContentProgress.setVisibility(View.VISIBLE);
            }else {
                mMoreContentProgress.setVisibility(View.GONE);
            }
        }
    }

    private String TAG = "news";

    private JsonArrayRequest newsRequest;

    private Runnable refreshRunnable;

    private final String KEY_FLAG_PAGE_UPDATED = "FlagUpdated";
    private final String KEY_FLAG_LIST_POS = "ListPos";

    /**
     * Set once the page has fresh data: a fetch that returned items, the 100 limit, or the
     * favourites page. It is saved across recreation; while false the visible-page job fetches
     * from the server, and after that it only rereads the database.
     */
    private boolean FLAG_PAGE_UPDATED          = false;

    private void stopTheNewsUpdateFromServer(){
        try {
            // Each page's requests carry TAG and the page, so this cancels this page's alone. Volley
            // matches tags by identity, so the tag is interned here and where it is set.
            VolleyClient.getInstance(getContext()).getRequestQueue().cancelAll((TAG + mCurrentPage).intern());
        }catch (Exception e){
            e.printStackTrace();
        }

        toggleRefreshLayout(false);
        toggleRefreshMoreContent(false);

        // A cancelled request gets no callback, so its loading flags are cleared here.
        isRefreshing  = false;
        isLoading     = false;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_FLAG_PAGE_UPDATED, FLAG_PAGE_UPDATED);

        // Saving state also stops requests and scheduled jobs, as onPause does.
        stopTheNewsUpdateFromServer();
        removeRefreshNewsListViewLatestUpdateCallback();
        removeUpdateNewsFromServerCallback();

        VONLog.error("News fragment saving instance: "+mCurrentPage+", "+FLAG_PAGE_UPDATED);
    }

    /**
     * Restores the flag before the first database read, so the empty-page decision uses it and
     * cached rows show before any network result.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            FLAG_PAGE_UPDATED = savedInstanceState.getBoolean(KEY_FLAG_PAGE_UPDATED);

            VONLog.error("News fragment onActivityCreated: "+mCurrentPage+", "+savedInstanceState.getBoolean(KEY_FLAG_PAGE_UPDATED));
        }

        updateNewsListView(false);
    }

    /**
     * Grows after each periodic fetch that runs, stretching the next delay; it is never reset
     * while the fragment lives.
     */
    private int refreshMultiplier = 1;

    /**
     * Chooses between a server fetch, a database reload and stopping. isAPIRequest only controls
     * the swipe spinner; isPeriodic is passed to fetchNews so that growth is offered through the
     * Snackbar. The non-fetch paths end the loading state at once, while a fetch ends it in its
     * callbacks.
     */
    private void updateNewsFromServer(int limit, boolean isAPIRequest, boolean isPeriodic) {

        final int currentPage = mCurrentPage;

        if (VONConfig.isNetworkAvailable(getActivity())) {

            if (isAPIRequest)
                toggleRefreshLayout(true);

            if (currentPage != 7) {

                // Limits of 100 or more stop the list from growing: nothing is fetched and the
                // page counts as updated. Example: 85 rows plus 20 gives 105, so scrolling stops
                // loading.
                if (limit < 100) {
                    fetchNews(limit, isPeriodic);
                    VONLog.error("VON Posts per page: " + limit);
                } else {

                    toggleRefreshLayout(false);
                    toggleRefreshMoreContent(false);

                    isRefreshing  = false;
                    isLoading     = false;

                    FLAG_PAGE_UPDATED = true;
                }

            } else {

                // Favourites exist only in the database, so page 7 just rereads it.
                updateNewsListView(false);

                toggleRefreshLayout(false);
                toggleRefreshMoreContent(false);

                isRefreshing  = false;
                isLoading     = false;

                FLAG_PAGE_UPDATED = true;

            }

        }else {

            // With no network the cached rows are still reloaded.
            Snackbar.make(rootView, "No network available. Check your internet connection",
                    Snackbar.LENGTH_LONG).show();

            updateNewsListView(false);
            toggleRefreshLayout(false);
            toggleRefreshMoreContent(false);

            isRefreshing  = false;
            isLoading     = false;

        }
    }

    /**
     * Requests the newest postsPerPage items of this page's category from offset 0. A response is
     * parsed and stored on a new thread, then the list is reread from the database on the main
     * thread; an error also rereads it so cached news stays shown.
     */
    private void fetchNews(int postsPerPage, final boolean isPeriodic){

        VONLog.debug("About to fetch news using volley");

        newsRequest = new JsonArrayRequest(Request.Method.GET,
                StringMan.getNewsEndpoint( getContext(), 0, postsPerPage, StringMan.getCategoryForCurrentPage(getContext(), mCurrentPage)),
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A cancelled request changes no list data; only the spinners and flags are
                // cleared.
                if (!newsRequest.isCanceled()) {
                    VONLog.debug("Fetched news using volley");
                    if (response != null) {

                        updateNewsItemsSingle(response)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SingleObserver<ArrayList<NewsItem>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(ArrayList<NewsItem> news) {

                                        // The fragment may be detached by the time parsing ends;
                                        // then the list, spinners and flags are left as they are.
                                        if (isAdded() && (getActivity() != null)) {
                                            VONLog.debug("Number of news items retrieved: " + news.size());

                                            updateNewsListView(isPeriodic);


                                            toggleRefreshLayout(false);
                                            toggleRefreshMoreContent(false);

                                            isRefreshing  = false;
                                            isLoading     = false;

                                            // An empty result leaves the flag false, so the next
                                            // visible pass fetches again.
                                            if (news.size() > 0){
                                                FLAG_PAGE_UPDATED = true;
                                            }

                                            // Local broadcast, so it only reaches receivers inside
                                            // this app's process.
                                            LocalBroadcastManager.getInstance(getActivity())
                                                    .sendBroadcast(new Intent("NEWS_UPDATED"));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        VONLog.error(e.getMessage());

                                        toggleRefreshLayout(false);
                                        toggleRefreshMoreContent(false);

                                        isRefreshing  = false;
                                        isLoading     = false;
                                    }
                                });

                    } else {

                        toggleRefreshLayout(false);
                        toggleRefreshMoreContent(false);

                        isRefreshing  = false;
                        isLoading     = false;
                    }

                    VONLog.error("News items retrieved: " + response);
                }else {

                    toggleRefreshLayout(false);
                    toggleRefreshMoreContent(false);

                    isRefreshing  = false;
                    isLoading     = false;
                }
            }
        },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VONLog.error(error.getMessage());

                    updateNewsListView(isPeriodic);

                    toggleRefreshLayout(false);
                    toggleRefreshMoreContent(false);

                    isRefreshing  = false;
                    isLoading     = false;
                }
        });

        // Volley won't cache the response, so each request reaches the server.
        newsRequest.setShouldCache(false);

        // The same interned tag that stopTheNewsUpdateFromServer cancels by.
        newsRequest.setTag((TAG + mCurrentPage).intern());

        newsRequest.setRetryPolicy(VolleyClient.customVolleyRetryPolicy());

        VolleyClient.getInstance(getContext()).addToRequestQueue(newsRequest);

        VONLog.error("Volley request added to queue: "+newsRequest.toString());

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            handler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {

                    VONLog.error("News fragment "+mCurrentPage+" now visible to user");

                    if ((getView() != null) && !FLAG_PAGE_UPDATED){

                        // Asks for at least 25 or the number already shown, so a refresh doesn't
                        // shrink a list grown by scrolling. Example: 45 shown gives 45, and 10
                        // shown gives 25.
                        int getLimit = layoutManager.getItemCount() >= NewsFragment.DEFAULT_NEWS_COUNT ? layoutManager.getItemCount() :
                                NewsFragment.DEFAULT_NEWS_COUNT;

                        updateNewsFromServer(getLimit, true, false);

                        // Drops any copy queued by onResume before the periodic job is started.
                        handler.removeCallbacks(runnable);

                        refreshNewsListFromServerWithLatestUpdate();

                        VONLog.error("Get View is not null and page updated is false");

                    }else if (getView() != null){
                       // The page already has data, so only the database is reread; growth is
                       // offered through the Snackbar.
                       updateNewsListView(true);

                        handler.removeCallbacks(runnable);

                        refreshNewsListFromServerWithLatestUpdate();

                        VONLog.error("Get View is not null and page updated is true");

                    }else{
                        // view not created yet, try again shortly
                        handler.postDelayed(this, 100);

                        VONLog.error("Retrying handler callback");
                    }
                }
            };

            toggleRefreshListWithUpdatedNewsDate(true);
            handler.postDelayed(runnable, 300);

        }else {

            removeUpdateNewsFromServerCallback();

            removeRefreshNewsListViewLatestUpdateCallback();

            toggleRefreshListWithUpdatedNewsDate(false);
        }

    }

    private void removeRefreshNewsListViewLatestUpdateCallback(){
        if ((updateHandler != null) && (updateRunnable != null))
        updateHandler.removeCallbacks(updateRunnable);
    }

    private void removeUpdateNewsFromServerCallback() {
        if ((handler != null) && (runnable != null))
            handler.removeCallbacks(runnable);
    }

    /**
     * Schedules a silent server refresh 60 s later, then repeats with delays of 300000 ms times
     * refreshMultiplier. Example: the first run fetches and makes the multiplier 2, so the next
     * run comes 10 minutes later, then 15. Runs skipped because the view is gone or a fetch is
     * active don't raise the multiplier.
     */
    private void refreshNewsListFromServerWithLatestUpdate(){
        updateHandler = new Handler(Looper.getMainLooper());

        updateRunnable = new Runnable() {
            @Override
            public void run() {

                // Skipped while another fetch is active, but it still reschedules itself below.
                if (getView() != null && !isRefreshing && !isLoading) {
                    isRefreshing = true;
                    isLoading = true;

                    int getLimit = layoutManager.getItemCount() >= NewsFragment.DEFAULT_NEWS_COUNT ? layoutManager.getItemCount() :
                            NewsFragment.DEFAULT_NEWS_COUNT;

                    updateNewsFromServer(getLimit, false, true);

                    refreshMultiplier++;
                }

                // each refresh pushes the next one further out
                updateHandler.postDelayed(updateRunnable, (300000 * refreshMultiplier));
            }
        };

        updateHandler.postDelayed(updateRunnable, 60000);
    }


    /**
     * true starts a ticker that rebinds every row once a minute; false removes it.
     */
    private void toggleRefreshListWithUpdatedNewsDate(boolean accurateNumbers){
        if (accurateNumbers) {
            newsDateHandler = new Handler();
            newsDateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (nla != null)
                        nla.notifyDataSetChanged();

                    // Reposts itself every 60 s until removed in
                    // toggleRefreshListWithUpdatedNewsDate(false), when hidden or destroyed.
                    newsDateHandler.postDelayed(newsDateRunnable, 60000);
                }
            };

            newsDateHandler.postDelayed(newsDateRunnable, 60000);
        }else{
            if ((newsDateHandler != null) && (newsDateRunnable != null))
                newsDateHandler.removeCallbacks(newsDateRunnable);
        }
    }

    /**
     * Deferred database read for this page, run on whatever scheduler the caller subscribes on;
     * page 7 reads the stored favourites.
     */
    private Single<ArrayList<NewsItem>> newsItemsSingle(){
        return Single.fromCallable(new Callable<ArrayList<NewsItem>>() {
            @Override
            public ArrayList<NewsItem> call() throws Exception {
                if (mCurrentPage == 7) {
                    return dbops.getFavouriteOfflineNews();
                } else {
                    return dbops.getOfflineNewsFor(mCurrentPage);
                }
            }
        });
    }

    /**
     * Parses the response into items, gives items already among the stored favourites a favourite
     * value of 0, then replaces this page's stored news. An empty parse result leaves the stored
     * news untouched, so an empty response doesn't wipe the cache.
     */
    private Single<ArrayList<NewsItem>> updateNewsItemsSingle(final JSONArray jsonArray){
        return Single.fromCallable(new Callable<ArrayList<NewsItem>>() {
            @Override
            public ArrayList<NewsItem> call() throws Exception {
                ArrayList<NewsItem> news = JSONExtractors.toNewsItems(jsonArray, mCurrentPage);

                ArrayList<NewsItem> favourites = dbops.getFavouriteOfflineNews();

                for (NewsItem newsInNews : news) {
                    for (NewsItem newsInFavourite : favourites) {
                        // IDs are compared as int values, since == on two Integer objects only
                        // matches small cached values.
                        if (newsInNews.getNewsID().intValue() == newsInFavourite.getNewsID().intValue()) {
                            newsInNews.setFavourite(0);
                        }
                    }
                }


                if(news.size() > 0){
                    dbops.clearOfflineNewsFor(mCurrentPage);
                    dbops.insertNews(news);
                }

                return news;
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
