/*
 * Stores friend groups for two accounts through the friend database manager and reads them back
 * per account, checking that both reads and removal are limited to one account.
 */
package com.welvaRen.manager.friend;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AJFriendDBManagerTest {

	/**
	 * Builds a group with only its account, id and name set; group ids may repeat across accounts,
	 * as id 1 does here.
	 */
	private static AJFriendGroupInfo group(String account, int id, String name) {
		AJFriendGroupInfo info = new AJFriendGroupInfo();
		info.setAccount(account);
		info.setGroupID(id);
		info.setGroupName(name);
		return info;
	}

	@Test
	public void groupsAreStoredPerAccountAndRemoved() {
		AJFriendDBManager manager = new AJFriendDBManager(RuntimeEnvironment.getApplication());
		Vector<AJFriendGroupInfo> groups = new Vector<AJFriendGroupInfo>();
		groups.add(group("10001", 1, "friends"));
		groups.add(group("10001", 2, "classmates"));
		groups.add(group("20002", 1, "others"));
		manager.insertGroupInfos(groups);

		Vector<AJFriendGroupInfo> read = manager.getGroupInfos("10001");
		assertEquals(2, read.size());
		// The second group read for 10001 is classmates, so rows come back in the order they were
		// inserted.
		assertEquals("classmates", read.get(1).getGroupName());

		// Removal by account must leave the other account's group in place.
		manager.removeGroupInfos("10001");
		assertEquals(0, manager.getGroupInfos("10001").size());
		assertEquals(1, manager.getGroupInfos("20002").size());
	}
}
