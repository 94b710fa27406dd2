/*
 * Unit tests of AppCache's sorting and merging, run on AppInfo objects built by hand instead of
 * from the package manager. Each cache is filled through merge, and sort is then called with a
 * mode and a direction. The assertions read the cache's apps list directly, through the package
 * names.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.ApplicationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static AppInfo app(String packageName, String label, long size) {
		AppInfo info = new AppInfo();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.label = label;
		info.codeSize = size;
		return info;
	}

	/**
	 * Raw ArrayList, because the cache's apps list is raw.
	 */
	private static List<String> packages(ArrayList apps) {
		List<String> names = new ArrayList<String>();
		for (Object app : apps) {
			names.add(((AppInfo) app).applicationInfo.packageName);
		}
		return names;
	}

	private static AppCache cacheOf(AppInfo... apps) {
		AppCache cache = new AppCache();
		// Copied into an ArrayList, because the list from Arrays.asList has a fixed size.
		cache.merge(new ArrayList(Arrays.asList(apps)));
		return cache;
	}

	@Test
	public void sortsByLabelFallingBackToThePackageName() {
		// The null label falls back to "b.b", which sorts between "alpha" and "Zeta" only if case
		// is ignored.
		AppCache cache = cacheOf(app("c.c", "Zeta", 0), app("b.b", null, 0), app("a.a", "alpha", 0));
		// Mode 0 sorts by label; direction 1 is ascending and -1 the reverse.
		cache.sort(0, 1);
		assertEquals(Arrays.asList("a.a", "b.b", "c.c"), packages(cache.apps));
		cache.sort(0, -1);
		assertEquals(Arrays.asList("c.c", "b.b", "a.a"), packages(cache.apps));
	}

	@Test
	public void sortsBySizeLargestFirstCountingDataAndCache() {
		AppInfo withData = app("d.d", "D", 10);
		withData.dataSize = 100;
		withData.cacheSize = 5;
		// Totals: s.s 50, d.d 10 + 100 + 5 = 115, l.l Long.MAX_VALUE / 2, so the order l, d, s
		// only holds if data and cache are counted.
		AppCache cache = cacheOf(app("s.s", "S", 50), withData, app("l.l", "L", Long.MAX_VALUE / 2));
		cache.sort(1, 1);
		assertEquals(Arrays.asList("l.l", "d.d", "s.s"), packages(cache.apps));
	}

	@Test
	public void sortsByInstallDateNewestFirstAndLeavesUnknownModesAlone() throws Exception {
		File old = folder.newFile("old.apk");
		// The two modification times differ, so the file time decides the order.
		old.setLastModified(1000000000000L);
		File recent = folder.newFile("recent.apk");
		recent.setLastModified(1500000000000L);
		AppInfo first = app("o.o", "O", 0);
		first.applicationInfo.sourceDir = old.getPath();
		AppInfo second = app("r.r", "R", 0);
		second.applicationInfo.sourceDir = recent.getPath();
		// n.n has no source file and sorts after both dated apps.
		AppCache cache = cacheOf(app("n.n", "no source", 0), first, second);
		cache.sort(2, 1);
		assertEquals(Arrays.asList("r.r", "o.o", "n.n"), packages(cache.apps));
		// An unknown mode such as 7 leaves the previous order as it was.
		cache.sort(7, 1);
		assertEquals(Arrays.asList("r.r", "o.o", "n.n"), packages(cache.apps));
	}

	@Test
	public void mergeKeepsKnownEntriesAddsNewOnesAndDropsMissingOnes() {
		AppInfo kept = app("k.k", "Kept", 42);
		AppCache cache = cacheOf(kept, app("g.g", "Gone", 0));

		AppInfo update = app("k.k", null, 0);
		update.onSdCard = true;
		update.permissions = new String[] { "p" };
		// k.k is known, g.g is absent from the update, and n.n appears twice but must be listed
		// once.
		cache.merge(new ArrayList(Arrays.asList(update, app("n.n", "New", 0), app("n.n", "New", 0))));

		assertEquals(Arrays.asList("k.k", "n.n"), packages(cache.apps));
		AppInfo merged = (AppInfo) cache.apps.get(0);
		// The known entry is the same object, not a copy from the update.
		assertSame(kept, merged);
		// updated in place: the location and permissions change, the loaded label and size stay
		assertEquals(true, merged.onSdCard);
		assertEquals("p", merged.permissions[0]);
		assertEquals("Kept", merged.label);
		assertEquals(42, merged.codeSize);
	}
}
