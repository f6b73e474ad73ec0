package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.CatchDetailedFragment;
import com.zalvitro.fragment.FishProfileFragment;
import com.zalvitro.fragment.ProfileFragment;
import com.zalvitro.fragment.SpotDetailedFragment;
import com.zalvitro.people.Anglers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NotificationFeedTest extends Anglers {

    static ListView feed(MainActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    /** Row i of the feed (not counting the challenge header) as the adapter draws it. */
    static View row(MainActivity main, int i) {
        ListView list = feed(main);
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsCatchesOfFollowedAnglersFishAndSpotsAndRowsOpenWhatTheyName() throws Exception {
        JsonObject ann = join("Ann Feed"), bob = join("Bob Feed"), cid = join("Cid Feed"), dee = join("Dee Feed");
        follow(ann, bob);
        call(ann, "fish_follow", "fish_id", 3);
        int spot = call(cid, "spot_create", "name", "Feed Rock", "latitude", 11.5, "longitude", 21.5, "fish_ids", "2").getAsJsonObject("spot").get("id").getAsInt();
        call(ann, "spot_follow", "spot_id", spot);
        caught(bob, 1, 1500, 45, "Nice one", -31, 151);
        int fishCatch = caught(dee, 3, 900, 30, "", -41, 141);
        int spotCatch = caught(dee, 2, 2000, 60, "", 11.5, 21.5);
        signIn(RuntimeEnvironment.getApplication(), ann);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> feed(main).getAdapter() != null && feed(main).getAdapter().getCount() > 4);

        View spotRow = row(main, 0), fishRow = row(main, 1), bobRow = row(main, 3);
        assertEquals("Feed Rock", text(spotRow, R.id.notification_title));
        assertEquals("Cod caught by Dee Feed with a Soft plastic at Feed Rock.", text(spotRow, R.id.notification_user_title));
        assertEquals("Yellowbelly", text(fishRow, R.id.notification_title));
        assertEquals("Bob Feed", text(bobRow, R.id.notification_title));
        assertEquals("Bass caught by Bob Feed with a Soft plastic. \"Nice one\"", text(bobRow, R.id.notification_user_title));
        assertEquals("1.5 kg", text(bobRow, R.id.notification_weight));

        feed(main).performItemClick(spotRow, 1, 0);
        assertEquals(spotCatch, this.<FishCatch>opens(shadowOf(main).getNextStartedActivity(), CatchDetailedFragment.class, "catch").getId());
        spotRow.findViewById(R.id.notification_title_bar).performClick();
        assertEquals(spot, this.<Spot>opens(shadowOf(main).getNextStartedActivity(), SpotDetailedFragment.class, "spot").getId());
        fishRow.findViewById(R.id.notification_title_bar).performClick();
        assertEquals(3, this.<Fish>opens(shadowOf(main).getNextStartedActivity(), FishProfileFragment.class, "fish").getId());
        bobRow.findViewById(R.id.notification_title_bar).performClick();
        assertEquals(id(bob), this.<User>opens(shadowOf(main).getNextStartedActivity(), ProfileFragment.class, "user").getId());
        fishRow.findViewById(R.id.notification_user_title_bar).performClick();
        assertEquals(id(dee), this.<User>opens(shadowOf(main).getNextStartedActivity(), ProfileFragment.class, "user").getId());
    }

    static PullToRefreshLayout pullLayout(View v) {
        if (v instanceof PullToRefreshLayout) return (PullToRefreshLayout) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PullToRefreshLayout found = pullLayout(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static void pullDown(MainActivity main) {
        PullToRefreshLayout layout = pullLayout(main.findViewById(R.id.drawer_content));
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, layout.getHeight() - 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, layout.getHeight() - 5, 0));
    }

    @Test
    public void feedPagesRefreshesOnEachPullAndIgnoresTapsOnAdAndLoadingRows() throws Exception {
        JsonObject ann = join("Ann Pages"), bob = join("Bob Pages");
        follow(ann, bob);
        for (int i = 1; i <= 21; i++) caught(bob, 4, 1000, 40, "catch " + i, -35, 150);
        signIn(RuntimeEnvironment.getApplication(), ann);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> feed(main).getAdapter() != null && feed(main).getAdapter().getCount() > 1);
        ListAdapter adapter = feed(main).getAdapter();
        assertEquals(1 + 20 + 1 + 1, adapter.getCount());
        assertEquals("catch 21", text(row(main, 0), R.id.notification_user_title).replaceAll(".*\"(.*)\"", "$1"));

        feed(main).performItemClick(null, 1 + 2, 0);
        feed(main).performItemClick(null, adapter.getCount() - 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        adapter.getView(adapter.getCount() - 1, null, feed(main));
        idleUntil(() -> adapter.getCount() == 1 + 21 + 2);
        assertEquals("catch 1", text(row(main, 21), R.id.notification_user_title).replaceAll(".*\"(.*)\"", "$1"));

        caught(bob, 4, 1000, 40, "fresh", -35, 150);
        pullDown(main);
        idleUntil(() -> adapter.getCount() == 1 + 22 + 2);
        assertEquals("Flathead caught by Bob Pages with a Soft plastic. \"fresh\"", text(row(main, 0), R.id.notification_user_title));

        caught(bob, 4, 1000, 40, "later", -35, 150);
        pullDown(main);
        idleUntil(() -> adapter.getCount() >= 1 + 23 + 2);
        assertEquals(1 + 23 + 2, adapter.getCount());
        assertEquals("Flathead caught by Bob Pages with a Soft plastic. \"later\"", text(row(main, 0), R.id.notification_user_title));
    }
}
