/*
 * Runs the main screen: a two-page ViewPager with an "All" page and a "Favourites" page under
 * sliding tabs, a row of action buttons, and a banner ad. onCreate first reads a notification
 * position from the launch intent. initializationsAndMore then wires the views, does the one-time
 * alarm setup, sends analytics and hooks up click handling. Most buttons open dialog fragments or
 * drive the All fragment's inner pager through its static fields. The favourites list lives in the
 * static arrayList, which GettingFavString refills from the database after each insert and shortly
 * after the Favourites page is created.
 */
package com.telnonix.whatsappfacts.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonix.whatsappfacts.CommonStuff;
import com.telnonix.whatsappfacts.R;
import com.telnonix.whatsappfacts.fragment_all.All;
import com.telnonix.whatsappfacts.fragment_all.BackgroundImage;
import com.telnonix.whatsappfacts.fragment_all.FontSelectionDialog;
import com.telnonix.whatsappfacts.search_button.EnterNumberDialog;
import com.telnonix.whatsappfacts.settings_button.Settings;
import com.telnonix.whatsappfacts.sliding_tabs_pack.SlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in initializationsAndMore; the static tasks and ShareDialog use it to
     * open databases and start activities.
     */
    public static Context context;
    /**
     * Taken from the first element of the "displayInfo" string array in the intent extras; stays 0
     * unless such an extra arrives.
     */
    public static int position_receiver_by_notify;
    /**
     * Quote texts of all favourites, refilled by GettingFavString.onPostExecute and checked in
     * onClick before a favourite is added.
     */
    public static ArrayList<String> arrayList;
    static Testing testing;
    public static FragmentManager fragmentManager;
    public static Cursor cursorFav;
    public static ImageButton addToFavorite;
    public static ViewPager pager;
    public static FrameLayout frameLayout;
    public static FrameLayout frameLayoutSettings;
    public static CommonStuff commonStuff;
    ImageButton favorite, showList, settings, random, share, change_bg, change_font;
    Random randomNum;
    Tracker tracker;
    LinearLayout linearLayout;
    /**
     * Holds the last non-empty extras seen by onNewIntent.
     */
    Bundle bundle = new Bundle();
    private SlidingTabLayout tabLayout;
    private AdView adView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (!intent.getExtras().isEmpty()) {
                bundle = intent.getExtras();
                position_receiver_by_notify = Integer.parseInt((bundle.getStringArray("displayInfo"))[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it may only set fields and must not touch views.
        onNewIntent(getIntent());//for notification
        setContentView(R.layout.activity_main);
        initializationsAndMore();
        // Must follow initializationsAndMore, which is where adView is assigned.
        initializeAdd();
    }

    void initializeAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initializationsAndMore() {
        CommonStuff.justLaunched = true;
        linearLayout = findViewById(R.id.share_fav);
        frameLayout = findViewById(R.id.fragment);
        frameLayoutSettings = findViewById(R.id.fragment_settings);
        tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        tabLayout.setCustomTabView(R.layout.tab_view, R.id.tab_title);
        favorite = findViewById(R.id.favorite);
        showList = findViewById(R.id.list);
        settings = findViewById(R.id.settings);
        random = findViewById(R.id.random);
        change_bg = findViewById(R.id.change_background);
        change_font = findViewById(R.id.change_font);
        addToFavorite = findViewById(R.id.add_to_fav);
        share = findViewById(R.id.share_app);
        adView = findViewById(R.id.adView);
        context = MainActivity.this;
        randomNum = new Random();
        arrayList = new ArrayList<>();
        commonStuff = new CommonStuff(this);
        // First-run check: "def" comes back only while "serviceWorkingInfo" has never been saved.
        // The alarm is therefore scheduled once and both preference keys are stored, and later
        // launches skip this block.
        if (commonStuff.getFromSharedPreferences("serviceWorkingInfo", "def").equals("def")) {
            Log.i("appdev", "in if main");
            commonStuff.alarmMangerSetup();
            commonStuff.saveToSharedPreferences("serviceWorkingInfo", "working");
            commonStuff.saveToSharedPreferences("toggleButtonState", "on");
        }
        tracker = commonStuff.getDefaultTracker();
        // A screen view hit is sent on every creation of the activity, including recreations.
        tracker.setScreenName("Main Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tabLayout.setSelectedIndicatorColors(Color.parseColor("#f7183900"));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on each scroll state change rather than in onPageSelected. It hides the
                // share/favourite row while the Favourites page (index 1) is current and shows it
                // again on the All page (index 0).
                if (pager.getCurrentItem() == 1) {
                    linearLayout.setVisibility(View.GONE);
                }
                if (pager.getCurrentItem() == 0) {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        favorite.setOnClickListener(this);
        showList.setOnClickListener(this);
        settings.setOnClickListener(this);
        random.setOnClickListener(this);
        addToFavorite.setOnClickListener(this);
        share.setOnClickListener(this);
        change_font.setOnClickListener(this);
        change_bg.setOnClickListener(this);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(pager);
        // Assigned last, so getFragmentManagerOfMainActivity returns null until setup finishes.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; each case below handles one of the eight buttons
        // registered above.
        switch (v.getId()) {

            case R.id.favorite:
                EnterNumberDialog enterNumberDialog = new EnterNumberDialog();
                enterNumberDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NewDialog);
                enterNumberDialog.show(getSupportFragmentManager(), "Jump To");
                break;
            case R.id.list:
                // Only shows the list frame; onBackPressed is what hides it again.
                frameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.settings:
                Settings settings = new Settings();
                settings.setStyle(DialogFragment.STYLE_NORMAL, R.style.NewDialog);
                settings.show(getSupportFragmentManager(), "Settings");
                break;
            case R.id.random:
                // nextInt(11980) gives 0..11979 and nextInt(10) gives 0..9. A zero in either is
                // replaced by 4, so index 0 is never picked; for example, a draw of 0 jumps to
                // item 4. The outer pager is switched to the All page before the inner pager moves
                // to the chosen item.
                int random_num = randomNum.nextInt(11980);
                int ramdom_num_image = randomNum.nextInt(10);

                if (random_num == 0)
                    random_num = 4;
                if (ramdom_num_image == 0)
                    ramdom_num_image = 4;
                All.bg_imageView.setImageResource(commonStuff.imageIds[ramdom_num_image]);
                pager.setCurrentItem(0, true);
                All.viewPager.setCurrentItem(random_num, true);
                break;
            case R.id.add_to_fav:
                // The inner pager position is zero-based while getData takes position + 1, so
                // position 0 fetches record 1. Element 1 of the result is compared with the quote
                // texts in arrayList, so the same quote is not inserted twice. After an insert,
                // GettingFavString reloads arrayList from the database.
                int curr_item = All.viewPager.getCurrentItem();
                String[] stringsAdd = commonStuff.getData(curr_item + 1);
                // Records the favourited record number (position + 1) as an analytics item hit,
                // whether or not the insert happens.
                tracker.send(new HitBuilders.ItemBuilder().set("favorite : ", Integer.toString(curr_item + 1)).build());
                if (!arrayList.contains(stringsAdd[1])) {
                    commonStuff.insertToDBFav(stringsAdd);
                    new GettingFavString().execute();
                    Toast.makeText(this, "Added to favorites list", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Already in favorites list", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.change_background:
                BackgroundImage backgroundImage = new BackgroundImage();
                backgroundImage.setStyle(DialogFragment.STYLE_NORMAL, R.style.NewDialog);
                backgroundImage.show(getSupportFragmentManager(), "Image Selection");

                break;

            case R.id.change_font:
                FontSelectionDialog fontSelectionDialog = new FontSelectionDialog();
                fontSelectionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NewDialog);
                fontSelectionDialog.show(getSupportFragmentManager(), "Font Selection");

                break;

            case R.id.share_app:
                // Hides All's next and prev controls before the share dialog opens, so they are
                // already gone when Testing captures All.frameLayout for an image share; nothing
                // in this class shows them again.
                All.next.setVisibility(View.GONE);
                All.prev.setVisibility(View.GONE);
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NewDialog);
                shareDialog.show(getSupportFragmentManager(), "Share");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If either overlay frame is visible, one back press hides both and stays in the activity.
        // Only when both are hidden does the default back behaviour run.
        if (frameLayout.getVisibility() == View.VISIBLE || frameLayoutSettings.getVisibility() == View.VISIBLE) {
            frameLayout.setVisibility(View.GONE);
            frameLayoutSettings.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public static FragmentManager getFragmentManagerOfMainActivity() {
        return fragmentManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the databases opened through the shared commonStuff instance created in
        // initializationsAndMore.
        commonStuff.closeAllDatabases();
    }

    /**
     * Both getCount and getPageTitle come from title, so adding a title changes them together.
     * getItem must then handle the new index, or it returns null for it.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        String title[] = {"All", "Favourites"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it needs to create a page.
            // GettingFavString.onPostExecute touches Favourites.adapter and Favourites.textView,
            // so for position 1 the reload is posted 1500 ms later on the main thread instead of
            // running as the fragment is built.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new All();
            }
            if (position == 1) {
                fragment = new Favourites();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GettingFavString().execute();
                    }
                }, 1500);

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }

    /**
     * Offers three share routes and a cancel button; every route dismisses the dialog after
     * starting its work.
     */
    public static class ShareDialog extends DialogFragment implements View.OnClickListener {

        TextView asImage;
        TextView asText;
        TextView share;
        Button cancel;
        CommonStuff commonStuffShareDialog;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_share_dialog, container, false);
            asImage = v.findViewById(R.id.as_image);
            asText = v.findViewById(R.id.as_text);
            cancel = v.findViewById(R.id.cancel_of_as_text_image);
            share = v.findViewById(R.id.share_app_with);
            // A separate CommonStuff instance for this dialog, closed in onDestroyView.
            commonStuffShareDialog = new CommonStuff(getActivity());
            asText.setOnClickListener(this);
            asImage.setOnClickListener(this);
            cancel.setOnClickListener(this);
            share.setOnClickListener(this);
            return v;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.as_image:
                    // execute runs Testing.onPreExecute on this UI thread before returning, so the
                    // screen capture is taken before dismiss is called.
                    new Testing().execute("Execution");
                    dismiss();
                    break;
                case R.id.as_text:
                    // Uses the inner pager's zero-based position plus one, the same numbering as
                    // add_to_fav, and appends a fixed suffix to the shared text.
                    StringBuilder temp = new StringBuilder(commonStuffShareDialog.getSelectedString(All.viewPager.getCurrentItem() + 1));
                    temp.append(" shared via dailytrivia.example");
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_TEXT, temp.toString());
                    Intent chooser = Intent.createChooser(intent, "Share Text");
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooser);
                    dismiss();
                    break;
                case R.id.cancel_of_as_text_image:
                    dismiss();
                    break;
                case R.id.share_app_with:
                    // Builds a Play Store link from the package name and sends it as plain text
                    // directly, without a chooser, unlike the other two routes.
                    String share = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent intentshareapp = new Intent(android.content.Intent.ACTION_SEND);
                    intentshareapp.setType("text/plain");
                    intentshareapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentshareapp.putExtra(Intent.EXTRA_TEXT, share);
                    startActivity(intentshareapp);
                    dismiss();
                    break;
            }

        }

        @Override
        public void onDestroyView() {
            // Closes this dialog's databases before the view is torn down.
            commonStuffShareDialog.closeAllDatabases();
            super.onDestroyView();
        }
    }

    /**
     * Reloads every favourite quote into the shared static arrayList. The quotes are read into a
     * new list in the background, and arrayList is replaced on the UI thread in onPostExecute.
     */
    public static class GettingFavString extends AsyncTask<ArrayList<String>, ArrayList<String>, ArrayList<String>> {

        /**
         * Both are assigned in onPreExecute; the cursor is closed in doInBackground and the
         * databases in onPostExecute.
         */
        CommonStuff commonStuffInner;
        Cursor cursorInner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A separate CommonStuff and cursor are opened per run and closed by the same run.
            commonStuffInner = new CommonStuff(context);
            cursorInner = commonStuffInner.getAllFav();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            // Reads the "quote" column of every row into a fresh list off the UI thread. An empty
            // table gives an empty list, which still clears arrayList in onPostExecute.
            ArrayList<String> favStrings = new ArrayList<>();
            while (cursorInner.moveToNext()) {
                favStrings.add(cursorInner.getString(cursorInner.getColumnIndex("quote")));
            }
            cursorInner.close();
            return favStrings;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // The existing list object is emptied and refilled in place rather than reassigned, so
            // any holder of the same reference sees the new contents. The status text then depends
            // on whether any favourite was found.
            if (!arrayList.isEmpty()) {
                arrayList.clear();
            }
            arrayList.addAll(strings);
            Favourites.adapter.notifyDataSetChanged();
            if (arrayList.size() == 0)
                Favourites.textView.setText("Nothing to show");
            if (arrayList.size() != 0)
                Favourites.textView.setText("Double Tab to Delete and Single Tab to Share");
            // Databases are closed only after the UI has been updated from the already-read list.
            commonStuffInner.closeAllDatabases();

        }
    }

    /**
     * Shares an image of All.frameLayout. The bitmap is captured from the drawing cache on the UI
     * thread, then written to a file and sent through a chooser in the background. Drawing caching
     * is turned off again afterwards.
     */
    static class Testing extends AsyncTask<String, String, String> {
        Uri u;
        Bitmap bm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The drawing cache is built only while caching is enabled. It stays enabled until
            // onPostExecute, after doInBackground has finished writing the bitmap.
            All.frameLayout.setDrawingCacheEnabled(true);
            All.frameLayout.buildDrawingCache(true);
            bm = All.frameLayout.getDrawingCache(true);
        }

        @Override
        protected String doInBackground(String... params) {
            shareImageOfViewPager(bm);
            return "hello";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            All.frameLayout.setDrawingCacheEnabled(false);
        }

        /**
         * Always writes to the same "temp.png" at the external storage root, so each share
         * replaces the previous file. A failed write is logged and returns null.
         */
        private File savebitmap(Bitmap bmp) {
            String extStorageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            File file = new File(extStorageDirectory, "temp.png");
            if (file.exists()) {
                file.delete();
                file = new File(extStorageDirectory, "temp.png");
            }
            try (OutputStream outStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }

        void shareImageOfViewPager(Bitmap bitmap) {
            // A null from savebitmap means the write failed, so no share intent is sent.
            File mFile = savebitmap(bitmap);
            if (mFile == null) {
                return;
            }
            // The URI points straight at the file just written. The chooser is started from the
            // static context with FLAG_ACTIVITY_NEW_TASK set on both intents.
            u = Uri.fromFile(mFile);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, u);
            Intent chooser = Intent.createChooser(intent, "Share Image");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

}
