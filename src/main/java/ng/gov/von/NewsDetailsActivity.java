/*
 * Displays one stored news article. onCreate reads the "_id" and "_favourite" extras, loads the
 * NewsItem through DBOPS, and fills in the title, date, header image and HTML body. It then builds
 * an expandable button whose entries toggle the favourite state, share the article or open it in a
 * browser. The news and dbops fields are shared between onCreate and the button listener, so the
 * listener relies on onCreate having loaded news. All of the setup runs inside one try block, and
 * any exception there ends in a toast while the activity stays open in whatever state it reached.
 */
package ng.gov.von;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fangxu.allangleexpandablebutton.AllAngleExpandableButton;
import com.fangxu.allangleexpandablebutton.ButtonData;
import com.fangxu.allangleexpandablebutton.ButtonEventListener;

import java.util.ArrayList;
import java.util.List;

import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;
import ng.gov.von.util.Fonts;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class NewsDetailsActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and changed later by the button listener. A favourite value of 0
     * marks a favourite and 1 marks a normal item, as both the icon choice and the toggle below
     * show.
     */
    private NewsItem news;
    DBOPS dbops;
    private AllAngleExpandableButton button;
    private View rootView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The root view is inflated by hand and kept so the Snackbars have a view to attach
            // to.
            rootView = View.inflate(this, R.layout.activity_news_details, null);
            setContentView(rootView);
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            final View layoutTitle = findViewById(R.id.layout_title);

            // Match the toolbar height to the title layout once it is measured
            layoutTitle.post(new Runnable() {

                @Override
                public void run() {

                    // post() runs after layout, when getHeight is no longer zero; read directly in
                    // onCreate, the height would still be 0. The cast requires the toolbar's
                    // parent to be a CollapsingToolbarLayout.
                    final CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar
                            .getLayoutParams();
                    lp.height = layoutTitle.getHeight();
                    toolbar.setLayoutParams(lp);

                }
            });
            // Clears the activity title so that only the custom title views show text.
            setTitle("");
            dbops = new DBOPS(this);
            final String id = getIntent().getStringExtra("_id");
            // A missing "_favourite" extra defaults to 1, which reads from the general offline
            // store. Any other value, such as 0, reads from the favourites store instead.
            final int favourite = getIntent().getIntExtra("_favourite", 1);
            if (!TextUtils.isEmpty(id)) {
                if (favourite == 1) {
                    // If either lookup yields null, the getTitle call below throws, and the outer
                    // catch shows the failure toast.
                    news = dbops.getOfflineNewsWithID(id, 0);
                } else {
                    news = dbops.getFavouriteOfflineNewsFor(id);
                }
                final TextView newsContentTitle = (TextView) findViewById(R.id.news_content_title);
                final TextView newsContentDate = (TextView) findViewById(R.id.news_content_date);
                final ImageView imageView = (ImageView) findViewById(R.id.img_header);
                final WebView webView = (WebView) findViewById(R.id.web_view_content);
                webView.getSettings().setBuiltInZoomControls(true);
                // 150 renders the article text at 150 percent of its normal size.
                webView.getSettings().setTextZoom(150);
                newsContentTitle.setText(news.getTitle());
                newsContentDate.setText(news.getDate());
                newsContentTitle.setTypeface(Fonts.titleFont(this));
                newsContentDate.setTypeface(Fonts.subtitleFont(this));
                // Remove the first inline image from the article HTML
                final Element images = Jsoup.parse(news.getContent()).getElementsByTag("img").first();
                if (images != null) {
                    // String.replace removes every occurrence of this re-serialized markup. If
                    // Jsoup's serialization differs from the source text, it removes nothing.
                    final String img = Jsoup.parse(news.getContent()).getElementsByTag("img").first().toString();
                    final String html = news.getContent().replace(img, "");
                    // With a null base URL, relative links and images in the HTML resolve against
                    // about:blank.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    // Moves the web view down by half a pixel over five seconds.
                    webView.animate().translationY(0.5f).setDuration(5000).start();
                } else {
                    webView.loadDataWithBaseURL(null, news.getContent(), "text/html", "UTF-8", null);
                }
                // Glide loads the image asynchronously and scales it with fitCenter.
                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
                Glide.with(this).load(news.getFeaturedImageWP()).apply(new RequestOptions().fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
            } else {
                // Without an id there is nothing to show. The return skips the button setup, which
                // would otherwise read the unset news field.
                Toast.makeText(this, "News content not available", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            button = (AllAngleExpandableButton) findViewById(R.id.button_expandable);
            final List<ButtonData> buttonDatas = new ArrayList<>();
            int[] drawableRes;
            // The array order fixes the listener's indices: 0 is the add icon, 1 the star, 2 share
            // and 3 open in browser. The star is filled when the item is a favourite (value 0) and
            // open otherwise.
            if (news.getFavourite() == 0) {
                drawableRes = new int[]{R.drawable.ic_add, R.drawable.ic_star, R.drawable.ic_share, R.drawable.ic_open_in_browser};
            } else {
                drawableRes = new int[]{R.drawable.ic_add, R.drawable.ic_star_open, R.drawable.ic_share, R.drawable.ic_open_in_browser};
            }
            final Resources resources = getResources();
            for (int r : drawableRes) {
                // The logo icon set here is replaced by the drawable r on the next lines.
                final ButtonData buttonData = ButtonData.buildIconButton(this, R.drawable.von_logo_signature, 5);
                final Drawable drawable = AppCompatResources.getDrawable(this, r);
                buttonData.setIcon(drawable);
                // An opaque colour with red 51, green 54 and blue 125.
                buttonData.setBackgroundColor(Color.argb(255, 51, 54, 125));
                buttonDatas.add(buttonData);
            }
            button.setButtonDatas(buttonDatas);
            // The listener runs on later clicks, after onCreate has returned, so exceptions thrown
            // inside it are not caught by the surrounding try.
            button.setButtonEventListener(new ButtonEventListener() {
                @Override
                public void onButtonClicked(final int index) {
                    // Index 0 and any unlisted index do nothing.
                    switch (index) {
                        case 1: {
                            // Value 0 means the item is currently a favourite, so this branch
                            // removes it: it writes 1 to the news row, deletes the favourites copy
                            // and shows the open star. UNDO repeats the same three steps with the
                            // opposite values.
                            if (news.getFavourite() == 0) {
                                news.setFavourite(1);
                                dbops.updateNewsItem(news);
                                dbops.deleteFavouriteNews(news);
                                buttonDatas.get(1).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_star_open, null));
                                final Snackbar snackbar = Snackbar.make(rootView, "'" + news.getTitle() + "' has now been removed from favourites", Snackbar.LENGTH_LONG);
                                snackbar.setAction("UNDO", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        news.setFavourite(0);
                                        dbops.updateNewsItem(news);
                                        dbops.insertFavouriteNews(news);
                                        buttonDatas.get(1).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_star, null));
                                    }
                                });
                                snackbar.show();
                            } else {
                                // Adding mirrors removing: it writes 0 to the row, inserts a
                                // favourites copy and shows the filled star. UNDO reverses each of
                                // these steps.
                                news.setFavourite(0);
                                dbops.updateNewsItem(news);
                                dbops.insertFavouriteNews(news);
                                buttonDatas.get(1).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_star, null));
                                final Snackbar snackbar = Snackbar.make(rootView, "'" + news.getTitle() + "' has been added to your favourites successfully", Snackbar.LENGTH_LONG);
                                snackbar.setAction("UNDO", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        news.setFavourite(1);
                                        dbops.updateNewsItem(news);
                                        dbops.deleteFavouriteNews(news);
                                        buttonDatas.get(1).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_star_open, null));
                                    }
                                });
                                snackbar.show();
                            }
                            break;
                        }
                        case 2: {
                            final Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, news.getTitle() + ". Visit " + news.getNewsURL() + " to learn more. \n\nShared via the Sample Broadcaster News App");
                            i.putExtra(Intent.EXTRA_STREAM, news.getFeaturedImageWP());
                            // The chooser lists the matching apps on every share instead of going
                            // straight to a default app.
                            startActivity(Intent.createChooser(i, "Share Sample Broadcaster News to..."));
                            break;
                        }
                        case 3: {
                            final Intent browserI = new Intent(Intent.ACTION_VIEW);
                            // If getNewsURL returns null, Uri.parse throws a NullPointerException
                            // here, outside the onCreate try.
                            browserI.setData(Uri.parse(news.getNewsURL()));
                            startActivity(browserI);
                            break;
                        }
                    }
                }

                @Override
                public void onExpand() {
                }

                @Override
                public void onCollapse() {
                }
            });
        } catch (final Exception ex) {
            // getMessage may be null, in which case the toast text ends in "null". The activity is
            // not finished on this path.
            Toast.makeText(this, "Failed to initialize News Details Activity. " + ex.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

}
