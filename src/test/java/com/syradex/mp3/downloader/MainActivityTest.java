/*
 * Checks that the main tab bar shows the main_tabs titles in order and that opening each tab adds
 * its fragment.
 */
package com.syradex.mp3.downloader;

import android.support.design.widget.TabLayout;

import com.syradex.mp3.downloader.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTabsAndEachTabOpens() throws Exception {
        MainActivity activity = startMain();
        TabLayout tab = (TabLayout) activity.findViewById(R.id.tab);
        String[] titles = activity.getResources().getStringArray(R.array.main_tabs);
        assertEquals(titles.length, tab.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tab.getTabAt(i).getText().toString());
            assertTrue(openTab(activity, i).isAdded());
        }
        // Coming back to a tab keeps its own pages as they were.
        openTab(activity, 0);
        // The last tab is opened again after a visit to tab 0, and its own inner tab bar must
        // still hold two tabs.
        TabLayout localTabs = (TabLayout) openTab(activity, titles.length - 1).getView().findViewById(R.id.tab);
        assertEquals(2, localTabs.getTabCount());
    }
}
