package com.zalvitro.catches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zalvitro.MainActivity;
import com.zalvitro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CatchesListTest extends CatchesTestBase {

	@Test
	public void catchesNearTheDeviceFromTheDrawer() throws Exception {
		signIn("Near");
		postCatch(3, 2500, 45, -33.86, 151.21);
		postCatch(4, 1200, 30, -33.87, 151.20);
		deviceAt(-33.86, 151.21);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = main.findViewById(R.id.drawer_menu_list);
		shadowOf(menu).performItemClick(1);
		long t=System.currentTimeMillis(); idleUntil(() -> System.currentTimeMillis()-t>3000);
		System.out.println(visibleTexts(main));
	}
}
