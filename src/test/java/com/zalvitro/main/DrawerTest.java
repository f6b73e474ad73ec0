package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.fragment.*;
import com.zalvitro.people.Anglers;
import com.zalvitro.util.EmailHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DrawerTest extends Anglers {

    @Test
    public void drawerEntriesOpenTheirScreensTalkToUsMailsAndTheHeaderOpensTheOwnProfile() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), join("Ann Drawer"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.drawer_menu_list);
        assertEquals(10, menu.getAdapter().getCount());
        Class<?>[] screens = {NotificationFragment.class, CatchesFragment.class, FishFragment.class, PeopleFragment.class, SpotsFragment.class,
                ChallengesHostFragment.class, WeatherFragment.class, SettingsFragment.class, InviteFragment.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            idleUntil(() -> true);
            assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.drawer_content).getClass());
        }

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", EmailHelper.FEEDBACK_EMAIL, null));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        menu.performItemClick(null, 9, 9);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(EmailHelper.FEEDBACK_EMAIL, sent.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.feedback_talk_to_us_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(InviteFragment.class, main.getFragmentManager().findFragmentById(R.id.drawer_content).getClass());

        swipeDrawerOpen(main);
        TextView name = (TextView) main.findViewById(R.id.drawer_profile_name);
        assertEquals("Ann Drawer", name.getText().toString());
        main.findViewById(R.id.drawer_profile_container).performClick();
        idleUntil(() -> visibleTexts(main).contains("0\nCatches"));
        assertEquals(ProfileFragment.class, main.getFragmentManager().findFragmentById(R.id.drawer_content).getClass());
        assertEquals(main.getString(R.string.profile_ab_title), main.getActionBar().getTitle());
    }
}
