/*
 * Seeds the phone's stores with one named contact and four messages from two numbers, opens the
 * home activity, and prints every pager page's list, one line per row. TestPhone.start must run
 * before any insert: it sets up the content providers the inserts write to and resets the app's
 * process statics. After printing, the window is drawn into a bitmap and saved as a PNG.
 */
package com.drarilor.blocksms.smsblocker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a phone would: the phone's stores hold a few messages and
 * contacts, a messaging app is the default, and the launcher opens HomeTabLayoutActivity.
 * Prints what each page lists and writes target/home-screen.png.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        TestPhone.start();
        // Dates are relative to now so each message has a distinct age: the Alice exchange is one
        // hour and fifty minutes old, and the 5550199 messages are ten minutes and one minute old.
        long now = System.currentTimeMillis();
        TestPhone.addContact("Alice", "5550101");
        // The last argument is the read flag; both messages from 5550199 are stored unread (0).
        TestPhone.insertSms("inbox", "5550101", "Lunch at noon?", now - 3_600_000, 1);
        TestPhone.insertSms("sent", "5550101", "Yes, see you there", now - 3_000_000, 1);
        TestPhone.insertSms("inbox", "5550199", "Your parcel is waiting", now - 600_000, 0);
        TestPhone.insertSms("inbox", "5550199", "Last reminder: parcel", now - 60_000, 0);

        HomeTabLayoutActivity home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup().get();
        // Drains the main looper so work the activity posted during setup is done before the lists
        // are read; TestPhone.start makes AsyncTasks run inline.
        TestPhone.idle();
        ViewPager pager = home.findViewById(R.id.pager);
        // Entry i must be the ListView id shown on pager page i.
        int[] lists = {R.id.lvSms, R.id.lv_blog, R.id.lvExp};
        // Walks from page 2 down to page 0, so the pager ends on the first page and the screenshot
        // shows that page.
        for (int page = lists.length - 1; page >= 0; page--) {
            // false skips the smooth scroll so the page switch completes without waiting on an
            // animation.
            pager.setCurrentItem(page, false);
            TestPhone.idle();
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            ListView list = home.findViewById(lists[page]);
            ListAdapter adapter = list.getAdapter();
            // Passing a null convertView makes the adapter inflate a fresh row, so rows are read
            // straight from the adapter whether or not the ListView has laid them out.
            for (int row = 0; row < adapter.getCount(); row++) {
                System.out.println("  " + texts(adapter.getView(row, null, list)).trim());
            }
            if (adapter.getCount() == 0) {
                System.out.println("  (empty)");
            }
        }

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the w360dp-h640dp
        // qualifiers; at mdpi one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home-screen.png");
    }

    /**
     * Joins the text of the visible TextViews under a view, depth first, each followed by " | ". A
     * hidden view contributes nothing, and neither do its children; a view that is neither a
     * TextView nor a ViewGroup gives "". For example, a row with visible texts "Alice" and "Lunch"
     * gives "Alice | Lunch | ", which the caller trims to "Alice | Lunch |".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                line.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return line.toString();
    }
}
