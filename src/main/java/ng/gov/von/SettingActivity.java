/*
 * Lets the user change app settings, and writes each change to SharedPreferencesUtil as soon as it
 * happens rather than on exit. onCreate reads the stored values into three switches, the language
 * label and a draggable list of eight news section titles. The switch listener, the drag listener
 * and the language dialog then write back under "PushNotification", "AutoStream", "CacheData",
 * "NewsTitleOrder" and "Language". Picking a language also sets the activity result, whose intent
 * action says whether the pick differs from the language shown when the screen opened.
 */
package ng.gov.von;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import ng.gov.von.adapter.ArrangeNewsItemAdapter;
import ng.gov.von.util.SharedPreferencesUtil;
import ng.gov.von.util.TextManipulator;

/**
 * Serves as the click listener for the language row and the checked-change listener for all three
 * switches, telling them apart by view id.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Actions of the result intent set after a language pick; both go out with RESULT_OK, so only
     * the action tells them apart.
     */
    public final static String ACTION_LANG_CHANGED = "ng.gov.von.LANGUAGE_CHANGED";
    public final static String ACTION_LANG_UNCHANGED = "ng.gov.von.LANGUAGE_UNCHANGED";
    private TextView mCurrentLanguage;
    private TextView mUserDetails;
    /**
     * Pairs of (original title index, title text) in display order; the same list goes to the
     * adapter and is read back on drag end to build the stored order string.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private SwitchCompat mPushNotification;
    private SwitchCompat mAutoStream;
    private SwitchCompat mCacheData;
    /**
     * Read once in onCreate, so every later pick is compared with the language the screen opened
     * with.
     */
    private String currentLanguage;

    /**
     * Initial switch states read in onCreate; the switch listener writes preferences directly and
     * does not update these.
     */
    boolean isPushNotificationsON;
    boolean isAutoStreamOn;
    boolean isCacheDataOn;
    //Possible languages supported by the app; the stored language setting is an index into this list.
    final String[] languages = {"English", "Hausa", "Igbo", "Yoruba", "French", "Swahili", "Arabic", "Fulfulde"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RelativeLayout languageLayout = (RelativeLayout)findViewById(R.id.language_layout);
        mCurrentLanguage = (TextView)findViewById(R.id.current_language_text);
        ImageView languageFlag = (ImageView)findViewById(R.id.language_flag);

        languageLayout.setOnClickListener(this);

        mPushNotification = (SwitchCompat)findViewById(R.id.push_notification_switch);
        mAutoStream = (SwitchCompat)findViewById(R.id.auto_stream_switch);
        mCacheData = (SwitchCompat)findViewById(R.id.cache_data_switch);

        // Listeners are attached before the setChecked calls below, so restoring a stored true
        // state fires onCheckedChanged and writes the value just read back to preferences.
        mPushNotification.setOnCheckedChangeListener(this);
        mAutoStream.setOnCheckedChangeListener(this);
        mCacheData.setOnCheckedChangeListener(this);

        final String[] mTitlesArray = {"Latest", "Featured", "Nigeria", "Business", "Africa", "Sports", "World", "Favourites" };
        // The stored order is a string of title indices, defaulting to "01234567", which is the
        // order of mTitlesArray; newsTitleIndex turns it into the int array used below.
        int[] orderId = TextManipulator.newsTitleIndex(SharedPreferencesUtil.getInstance(getApplicationContext())
                .getString("NewsTitleOrder", "01234567"));

        mItemArray = new ArrayList<>();
        // orderId[i] is both the Pair id and the index into mTitlesArray, so it needs at least
        // eight entries, each 0 to 7; for a stored "50123467" the first row is (5, "Sports").
        for (int i = 0; i < mTitlesArray.length; i++) {
            mItemArray.add(new Pair<>((long) orderId[i], mTitlesArray[orderId[i]]));
        }

        DragListView mRearrangeNewsItemListView = (DragListView) findViewById(R.id.drag_list_view);
        mRearrangeNewsItemListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop in the same place writes nothing. Otherwise the ids are joined in list
                // order, and with single-digit ids 0 to 7 this gives the eight-character format
                // onCreate reads: ids 1,0,2,3,4,5,6,7 give "10234567".
                if (fromPosition != toPosition) {
                    String newTitleOrder = "";
                    for(int i = 0; i < mItemArray.size(); i++){
                        newTitleOrder += mItemArray.get(i).first;
                    }
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putString("NewsTitleOrder", newTitleOrder);
                }
            }
        });

        mRearrangeNewsItemListView.setLayoutManager(new LinearLayoutManager(this));
        ArrangeNewsItemAdapter listAdapter = new ArrangeNewsItemAdapter(mItemArray, R.layout.news_titles_list_item,
                R.id.arange_news_title_handle, false);
        mRearrangeNewsItemListView.setAdapter(listAdapter, true);
        mRearrangeNewsItemListView.setCanDragHorizontally(false);

        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this);

        isPushNotificationsON = prefs.getBoolean("PushNotification", true);
        isAutoStreamOn = prefs.getBoolean("AutoStream", false);
        isCacheDataOn = prefs.getBoolean("CacheData", true);

        mPushNotification.setChecked(isPushNotificationsON);
        mAutoStream.setChecked(isAutoStreamOn);
        mCacheData.setChecked(isCacheDataOn);

        // The stored index must lie in 0..7 or this lookup throws; with no stored value it falls
        // back to 0, English.
        mCurrentLanguage.setText(languages[SharedPreferencesUtil.getInstance(this).getInt("Language",0)]);
        currentLanguage = languages[SharedPreferencesUtil.getInstance(this).getInt("Language",0)];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.language_layout:
                showLanguageSelectionDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A pick stores its index at once and updates the label; tapping an item in a dialog built
     * with setAdapter also closes it, and OK with a null listener only dismisses.
     */
    private void showLanguageSelectionDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setTitle("Change Language")
                .setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,languages),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurrentLanguage.setText(languages[which]);
                        SharedPreferencesUtil.getInstance(SettingActivity.this).putInt("Language", which);

                        // Each pick calls setResult again, so only the last one counts: picking
                        // Hausa and then the opening language again returns ACTION_LANG_UNCHANGED.
                        if(!currentLanguage.equalsIgnoreCase(languages[which]))
                            setResult(RESULT_OK, new Intent(ACTION_LANG_CHANGED));
                        else
                            setResult(RESULT_OK, new Intent(ACTION_LANG_UNCHANGED));
                    }
                }).setPositiveButton("OK",null);
        dialogBuilder.create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch maps to one boolean key, and the value stored is simply isChecked.
        switch (buttonView.getId()){
            case R.id.push_notification_switch:
                if(isChecked)
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putBoolean("PushNotification", true);
                else
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putBoolean("PushNotification", false);
                break;
            case R.id.auto_stream_switch:
                if(isChecked)
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putBoolean("AutoStream", true);
                else
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putBoolean("AutoStream", false);
                break;
            case R.id.cache_data_switch:
                if(isChecked)
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putBoolean("CacheData", true);
                else
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putBoolean("CacheData", false);
                break;
            default:
                break;
        }
    }
}
