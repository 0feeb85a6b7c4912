/*
 * Checks that AJTools resolves resource ids by name through the R class named in AJGlobalInfo: a
 * layout, an id and a raw file match R's constants, and an unknown drawable name gives 0 instead
 * of throwing.
 */
package com.welvaRen.tools;

import static org.junit.Assert.assertEquals;

import com.garbelix.ledou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AJToolsTest {

	/** The SDK finds the app's resources by name in the R class AJGlobalInfo names. */
	@Test
	public void resourcesFoundByName() {
		assertEquals(R.layout.aj_loading, AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_loading"));
		assertEquals(R.id.aj_loading_textMsg, AJTools.GetIDByName("aj_loading_textMsg"));
		assertEquals(R.raw.aj_user_config, AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_user_config"));
		// A missing name returns 0, the value callers compare against to detect an absent
		// resource.
		assertEquals(0, AJTools.GetDrawableByName("aj_no_such_drawable"));
	}
}
