package ng.gov.von;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ng.gov.von.util.DateTimeUtil;
import ng.gov.von.util.Fonts;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they find no
        // views.
        setContentView(R.layout.activity_about);
        final TextView description = (TextView) findViewById(R.id.von_about_text);
        final TextView descriptionSub = (TextView) findViewById(R.id.von_about_subtext);
        final TextView copyright = (TextView) findViewById(R.id.von_about_copyright);
        final TextView licenses = (TextView) findViewById(R.id.von_about_licenses);
        final ImageView close = (ImageView) findViewById(R.id.close_about);
        final ImageView location = (ImageView) findViewById(R.id.von_location);

        final ImageView facebook = (ImageView) findViewById(R.id.facebook_iv);

        final ImageView twitter = (ImageView) findViewById(R.id.twitter_iv);

        // The year is read again each time the activity is created, so the text follows the device
        // clock.
        copyright.setText("(C) " + DateTimeUtil.todaysDateYear() + " Sample Broadcaster");
        description.setTypeface(Fonts.titleFont(this));
        descriptionSub.setTypeface(Fonts.italicFont(this));
        copyright.setTypeface(Fonts.bodyFont(this));
        licenses.setTypeface(Fonts.bodyFont(this));
        // Every view shares this listener, so a new clickable view also needs a matching case in
        // onClick.
        close.setOnClickListener(this);
        location.setOnClickListener(this);
        licenses.setOnClickListener(this);
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall through the switch and nothing happens.
        switch (v.getId()) {
            case R.id.close_about:
                AboutActivity.this.finish();
                break;
            case R.id.von_location:
                // ACTION_VIEW hands the address to whichever app handles it. If no app can,
                // startActivity throws ActivityNotFoundException, which this method does not
                // catch.
                final Intent locationI = new Intent(Intent.ACTION_VIEW);
                locationI.setData(Uri.parse("https://www.google.com/maps/place/Sample+Broadcaster+Headquarters"));
                startActivity(locationI);
                break;
            case R.id.von_about_licenses:
                final Intent licenseI = new Intent(Intent.ACTION_VIEW);
                licenseI.setData(Uri.parse("https://broadcaster.example"));
                startActivity(licenseI);
                break;
            case R.id.facebook_iv:
                final Intent facebookI = new Intent(Intent.ACTION_VIEW);
                facebookI.setData(Uri.parse("https://www.facebook.com/pages/Sample-Broadcaster/0000000000000000"));
                startActivity(facebookI);
                break;
            case R.id.twitter_iv:
                final Intent twitterI = new Intent(Intent.ACTION_VIEW);
                twitterI.setData(Uri.parse("https://www.twitter.com/samplebroadcaster"));
                startActivity(twitterI);
                break;
        }
    }
}
