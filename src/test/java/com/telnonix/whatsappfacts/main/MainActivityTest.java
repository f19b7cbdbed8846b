/*
 * Drives MainActivity under Robolectric through its user paths and checks what shows: fact pages,
 * the jump and random dialogs, tabs, favourites, sharing, the background and font pickers, the
 * settings toggle, the daily notification, analytics and the banner. Each test starts from
 * start(). Helpers click, tap or drag and then call idle() so posted work settles before the
 * asserts, and they read state through the static views of All, Favourites and MainActivity. The
 * facts the tests see read "Fact N" for number N, 11984 of them.
 */
package com.telnonix.whatsappfacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.telnonix.whatsappfacts.CommonStuff;
import com.telnonix.whatsappfacts.R;
import com.telnonix.whatsappfacts.fragment_all.All;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void start() {
        // what installation grants; without them Google Analytics disables itself
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // the AsyncTasks' background work runs at once; their results still come through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This field is static, so a value left by an earlier test would otherwise carry into the
        // next launch.
        MainActivity.position_receiver_by_notify = 0;
        activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(); // includes the favourites' 1500 ms first load
        return activity;
    }

    static void idle() {
        // Moves the clock two seconds ahead, running delayed tasks due by then as well as those
        // posted now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The number and text of the fact page that All shows. */
    static String shownFact() {
        // The pager index is zero-based and the numbers are one-based: item 0 shows "1".
        String number = Integer.toString(All.viewPager.getCurrentItem() + 1);
        // The pager also holds neighbouring pages, and child order is insertion order rather than
        // page order, so pages are matched by their number text.
        for (int i = 0; i < All.viewPager.getChildCount(); i++) {
            View page = All.viewPager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.numbering_tv)).getText().toString().equals(number)) {
                return number + " " + ((TextView) page.findViewById(R.id.message_tv)).getText();
            }
        }
        // null when the current page has not been instantiated.
        return null;
    }

    DialogFragment dialog(String tag) {
        // Dialogs are found by the tag they were shown with, such as "Jump To" or "Share".
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static boolean showing(DialogFragment dialog) {
        // getDialog is null before the dialog is created, and isShowing is false once it is
        // dismissed.
        return dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    static void touch(View view, int action, long downTime, long time, float x, float y) {
        // idle runs only work due now, without moving the clock, so gesture timeouts still lie
        // ahead.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps (count 1) or double taps (count 2) the middle of the child. */
    static void tap(ViewGroup parent, View child, int count) {
        long time = SystemClock.uptimeMillis();
        // The child's left and top are relative to the parent, so this is the child's centre in
        // the parent's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        // Taps come 100 ms apart, each held 50 ms, which lies within the platform's double-tap
        // timeout, so count 2 reads as a double tap.
        for (int i = 0; i < count; i++, time += 100) {
            touch(parent, MotionEvent.ACTION_DOWN, time, time, x, y);
            touch(parent, MotionEvent.ACTION_UP, time, time + 50, x, y);
        }
        // Moving past the double-tap timeout is what lets a single tap be confirmed.
        idle();
    }

    String stored(String key) {
        // Uses the preferences-only constructor, so no database is opened; "unset" marks a key
        // never written.
        return new CommonStuff(activity, "test").getFromSharedPreferences(key, "unset");
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    int favouritesStored() {
        // Counts the stored rows, not the rows the list shows.
        return MainActivity.commonStuff.getAllFav().getCount();
    }

    static boolean showsImage(int index) {
        // Drawables from the same resource share one constant state, so identity means the same
        // image.
        return All.bg_imageView.getDrawable().getConstantState()
                == All.bg_imageView.getResources().getDrawable(CommonStuff.imageIds[index]).getConstantState();
    }

    @Test
    public void startShowsTabsFirstFactAndSetsTheAlarmOnce() {
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        assertEquals("All", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Favourites", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("1 Fact 1", shownFact());
        // Launch records the service as working and the toggle as on, and schedules the daily
        // alarm.
        assertEquals("working", stored("serviceWorkingInfo"));
        assertEquals("on", stored("toggleButtonState"));
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void swipeAndButtonsBrowseOneFact() {
        long time = SystemClock.uptimeMillis();
        // Drags left from x 280 to x 40 in 40 px steps 10 ms apart, which the pager takes as a
        // swipe to the next page.
        touch(All.viewPager, MotionEvent.ACTION_DOWN, time, time, 280, 100);
        for (int x = 240; x >= 40; x -= 40) {
            touch(All.viewPager, MotionEvent.ACTION_MOVE, time, time += 10, x, 100);
        }
        touch(All.viewPager, MotionEvent.ACTION_UP, time, time + 10, 40, 100);
        idle();
        assertEquals("2 Fact 2", shownFact());
        click(R.id.next);
        assertEquals("3 Fact 3", shownFact());
        // Two steps back from fact 3 return to fact 1.
        click(R.id.prev);
        click(R.id.prev);
        assertEquals("1 Fact 1", shownFact());
    }

    String jump(String number) {
        click(R.id.favorite);
        // The favorite button opens the "Jump To" dialog.
        DialogFragment dialog = dialog("Jump To");
        ((EditText) dialog.getView().findViewById(R.id.jump_edit_text)).setText(number);
        dialog.getView().findViewById(R.id.jump_button).performClick();
        idle();
        // null means the dialog closed after a valid jump; otherwise this is the error text it
        // shows.
        return showing(dialog) ? ((TextView) dialog.getView().findViewById(R.id.wrong_entry)).getText().toString() : null;
    }

    @Test
    public void jumpTakesOneToLastAndKeepsTheDialogOnErrors() {
        // A valid number closes the dialog; 11984 is the last fact.
        assertNull(jump("2"));
        assertEquals("2 Fact 2", shownFact());
        assertNull(jump("11984"));
        assertEquals("11984 Fact 11984", shownFact());
        // An empty entry gets its own message. The dialog stays open, so the test dismisses it
        // before jump opens another.
        assertEquals("No number was entered.", jump(""));
        dialog("Jump To").dismiss();
        // Zero, one past the last fact and a non-number all get the range message.
        for (String wrong : new String[]{"0", "11985", "abc"}) {
            assertEquals("Sorry, The number you entered is out of Specified range.", jump(wrong));
            dialog("Jump To").dismiss();
        }
        // Failed jumps leave the page where the last valid jump put it.
        assertEquals("11984 Fact 11984", shownFact());
    }

    @Test
    public void randomShowsAnotherFactOverAnotherImage() {
        click(R.id.random);
        // The random button must leave page 0, and the background must move off bg0 to one of the
        // other images.
        assertNotEquals(0, All.viewPager.getCurrentItem());
        assertNotNull(shownFact());
        assertFalse(showsImage(0));
        boolean known = false;
        for (int i = 1; i < CommonStuff.imageIds.length; i++) {
            known |= showsImage(i);
        }
        assertTrue(known);
    }

    @Test
    public void randomListJumpsToATappedFactAndCancelOrBackClosesIt() {
        click(R.id.list);
        // The list overlay is MainActivity.frameLayout; visible means it is open.
        assertEquals(View.VISIBLE, MainActivity.frameLayout.getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view_dialog);
        // The second row of the random list; its number and text must agree.
        View row = list.getChildAt(1);
        String number = ((TextView) row.findViewById(R.id.numbering_tv)).getText().toString();
        String text = ((TextView) row.findViewById(R.id.message_tv)).getText().toString();
        assertEquals("Fact " + number, text);
        // Tapping a row moves All's pager to that fact.
        tap(list, row, 1);
        assertEquals(number + " " + text, shownFact());

        // Cancel hides the overlay.
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, MainActivity.frameLayout.getVisibility());

        click(R.id.list);
        // With the overlay open, the first back closes only the overlay, and the second finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, MainActivity.frameLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsSwitchPagesMarkTheCurrentTabAndHideTheBarOnFavourites() {
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        // Equal widths come from the strip's even distribution.
        assertEquals(tabs.getChildAt(0).getWidth(), tabs.getChildAt(1).getWidth());
        View bar = activity.findViewById(R.id.share_fav);
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, MainActivity.pager.getCurrentItem());
        // The bar with id share_fav is hidden on the Favourites page and shown again on All.
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals(0, MainActivity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void addToFavouritesStoresEachFactOnce() {
        // Adding the same fact twice stores it once.
        All.viewPager.setCurrentItem(2);
        click(R.id.add_to_fav);
        assertEquals("Added to favorites list", ShadowToast.getTextOfLatestToast());
        click(R.id.add_to_fav);
        assertEquals("Already in favorites list", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favouritesStored());
        // while the reloads after later adds wait for the background, the loaded favourites still count
        List<Runnable> background = new ArrayList<>();
        // From here background work is queued instead of run, so favourites reloads stay pending
        // until the list is run below.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        All.viewPager.setCurrentItem(3);
        click(R.id.add_to_fav);
        assertEquals("Added to favorites list", ShadowToast.getTextOfLatestToast());
        // Fact 3 is found already stored even while reloads are pending.
        All.viewPager.setCurrentItem(2);
        click(R.id.add_to_fav);
        assertEquals("Already in favorites list", ShadowToast.getTextOfLatestToast());
        All.viewPager.setCurrentItem(4);
        click(R.id.add_to_fav);
        // Running the queued work, then idling, delivers the reloads through the looper.
        background.forEach(Runnable::run);
        idle();
        assertEquals(3, favouritesStored());
        // The list holds the facts in the order they were added.
        assertEquals(Arrays.asList("Fact 3", "Fact 4", "Fact 5"), MainActivity.arrayList);
    }

    @Test
    public void favouritesListShareOnTapAndDeleteOnDoubleTap() {
        // With no favourites, the hint says so.
        assertEquals("Nothing to show", Favourites.textView.getText().toString());
        click(R.id.add_to_fav);
        All.viewPager.setCurrentItem(1);
        click(R.id.add_to_fav);
        // Once favourites exist, the hint explains the gestures.
        assertEquals("Double Tab to Delete and Single Tab to Share", Favourites.textView.getText().toString());
        ListView list = activity.findViewById(R.id.fav_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Fact 2", ((TextView) list.getChildAt(1)).getText().toString());

        // A single tap on the second row shares "Fact 2"; the chooser intent wraps the send intent
        // under EXTRA_INTENT.
        tap(list, list.getChildAt(1), 1);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Fact 2", share.getStringExtra(Intent.EXTRA_TEXT));

        // A double tap on the first row deletes "Fact 1" and starts no share.
        tap(list, list.getChildAt(0), 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, favouritesStored());
        // After the reload the list shows only the remaining favourite.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fact 2", list.getAdapter().getItem(0));
    }

    DialogFragment share() {
        click(R.id.share_app);
        // Opening Share hides next and prev for the capture.
        assertEquals(View.GONE, All.next.getVisibility());
        assertEquals(View.GONE, All.prev.getVisibility());
        return dialog("Share");
    }

    @Test
    public void shareAsTextAsImageAndTheAppLink() throws Exception {
        All.viewPager.setCurrentItem(4);
        // The text share sends the shown fact, page 4 being fact 5, through a chooser.
        share().getView().findViewById(R.id.as_text).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, text.getAction());
        assertEquals("Fact 5 shared via dailytrivia.example",
                ((Intent) text.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The image share writes temp.png to external storage at the width of All's frame, then
        // sends its file URI as the stream.
        share().getView().findViewById(R.id.as_image).performClick();
        idle();
        File png = new File(Environment.getExternalStorageDirectory(), "temp.png");
        assertEquals(All.frameLayout.getWidth(), BitmapFactory.decodeStream(new FileInputStream(png)).getWidth());
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Strips the scheme so the URI compares with the plain path.
        assertEquals(png.getPath(), image.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));

        // This button sends the app's store link as plain text.
        share().getView().findViewById(R.id.share_app_with).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.telnonix.whatsappfacts",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        DialogFragment dialog = share();
        // Cancel closes the dialog; next and prev stay hidden until the next page change shows
        // them.
        dialog.getView().findViewById(R.id.cancel_of_as_text_image).performClick();
        idle();
        assertFalse(showing(dialog));
        All.viewPager.setCurrentItem(5);
        assertEquals(View.VISIBLE, All.next.getVisibility());
        assertEquals(View.VISIBLE, All.prev.getVisibility());
    }

    void pick(int button, String tag, int position) {
        click(button);
        ((ListView) dialog(tag).getView()).performItemClick(null, position, position);
        idle();
    }

    @Test
    public void backgroundPickSetsTheImageBehindTheFacts() {
        // Position 1 selects imageIds[1].
        pick(R.id.change_background, "Image Selection", 1);
        assertTrue(showsImage(1));
        pick(R.id.change_background, "Image Selection", 5);
        assertTrue(showsImage(5));
    }

    @Test
    public void fontPickSetsTheTypefaceOnShownAndLaterPages() {
        // Position 2 of the font list is "monospace".
        pick(R.id.change_font, "Font Selection", 2);
        Typeface monospace = Typeface.create("monospace", Typeface.NORMAL);
        // The first child is the first page instantiated, the one shown at start.
        TextView shown = (TextView) All.viewPager.getChildAt(0).findViewById(R.id.message_tv);
        assertEquals(monospace, shown.getTypeface());
        // Page 100 holds pages built after the pick, which take the font from All.typeface. It
        // shows fact 101.
        All.viewPager.setCurrentItem(100);
        idle();
        assertEquals("101 Fact 101", shownFact());
        for (int i = 0; i < All.viewPager.getChildCount(); i++) {
            assertEquals(monospace, ((TextView) All.viewPager.getChildAt(i).findViewById(R.id.message_tv)).getTypeface());
        }
    }

    ToggleButton openSettings() {
        click(R.id.settings);
        // The settings dialog's toggle starts checked while the stored state is on.
        return (ToggleButton) dialog("Settings").getView().findViewById(R.id.toggleButton);
    }

    @Test
    public void settingsToggleCancelsAndSetsTheAlarmAndIsKept() {
        // The first click turns notifications off: the alarm is cancelled, "off" is stored and a
        // toast confirms.
        openSettings().performClick();
        idle();
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals("off", stored("toggleButtonState"));
        assertEquals("Notifications are Disabled", ShadowToast.getTextOfLatestToast());

        // The reopened toggle reflects the stored off state; clicking it sets the alarm again.
        ToggleButton toggle = openSettings();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        idle();
        assertNotNull(alarms().getNextScheduledAlarm());
        assertEquals("on", stored("toggleButtonState"));
        assertEquals("Notifications are Enabled", ShadowToast.getTextOfLatestToast());

        // Turning it off and relaunching shows the launch keeps the stored off state and sets no
        // alarm.
        openSettings().performClick();
        activity = launch(new Intent(activity, MainActivity.class));
        assertEquals("off", stored("toggleButtonState"));
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void dailyAlarmPostsAFactThatOpensInAll() throws Exception {
        // Sending the alarm's PendingIntent runs NotificationReceiver directly.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String fact = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The intent saved in the notification's content PendingIntent is the one a tap would
        // start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        launch(open);
        // The notified position is zero-based, so adding one gives the fact's number.
        int number = MainActivity.position_receiver_by_notify + 1;
        assertEquals("Fact " + number, fact);
        assertEquals(number + " " + fact, shownFact());
    }

    @Test
    public void startSendsTheScreenViewAndLoadsTheBanner() {
        // "&cd" is the analytics screen-name parameter of the tracker's last hit.
        assertEquals("Main Activity", activity.tracker.get("&cd"));
        // The ad banner has started loading at launch.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }
}
