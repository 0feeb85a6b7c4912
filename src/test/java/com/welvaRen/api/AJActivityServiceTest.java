package com.welvaRen.api;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.manager.config.AJConfigDBManager;
import com.welvaRen.manager.config.AJConfigInfo;
import com.welvaRen.manager.config.AJConfigInfoManager;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJCenterActivity;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AJActivityServiceTest {

	@After
	public void signOut() throws Exception {
		AppleJuice.GetInstance().Logout();
		AJActivityService.SetDeleget(null);
		freshConfigManagers();
	}

	/** Start's activity-centre button opens the configured page with the screen size. */
	@Test
	public void centreShowsActivityPage() throws Exception {
		AJScreenTestSupport.servers();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.test_center).performClick();
		AJCenterActivity centre = next(AJCenterActivity.class);
		WebView web = centre.findViewById(R.id.aj_center_web_view);
		assertEquals("http://127.0.0.1:28408/activity/index.html?aj_width=320&aj_height=470",
				shadowOf(web).getLastLoadedUrl());
	}

	/** A new activity is reported once; its id is kept, so the next check finds nothing new. */
	@Test
	public void activityUpdateReportedOnce() throws Exception {
		AJScreenTestSupport.servers();
		Robolectric.buildActivity(Start.class).setup();
		List<Boolean> updates = new ArrayList<Boolean>();
		AJActivityService.SetDeleget(updates::add);
		AJActivityService.IsActivityUpdate();
		waitFor(() -> updates.size() == 1);
		AJActivityService.IsActivityUpdate();
		waitFor(() -> updates.size() == 2);
		assertEquals("[true, false]", updates.toString());
	}

	/** The config server names an activity server out of reach: the check reports nothing new. */
	@Test
	public void serverOutOfReachReportsNoUpdate() throws Exception {
		freshConfigManagers();
		AJScreenTestSupport.servers();
		Robolectric.buildActivity(Start.class).setup();
		AJConfigDBManager db = new AJConfigDBManager(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getConfigInfos(AJConfigInfoManager.SERVER_CSG, "release").size() == 1);
		Vector<AJConfigInfo> csg = db.getConfigInfos(AJConfigInfoManager.SERVER_CSG, "release");
		try (ServerSocket closed = new ServerSocket(0)) {
			csg.get(0).setServerPort(closed.getLocalPort());
		}
		db.removeConfig(AJConfigInfoManager.SERVER_CSG, "release");
		db.saveConfigInfos(csg);

		List<Boolean> updates = new ArrayList<Boolean>();
		AJActivityService.SetDeleget(updates::add);
		AJActivityService.IsActivityUpdate();
		waitFor(() -> updates.size() == 1);
		assertEquals("[false]", updates.toString());
	}

	/** The config managers keep the context (and database) of their first use, as for a process. */
	static void freshConfigManagers() throws Exception {
		for (Class<?> cls : new Class<?>[] {AJConfigManager.class, AJConfigInfoManager.class}) {
			Field instance = cls.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
