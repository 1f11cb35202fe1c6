package com.syradex.mp3.downloader;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.syradex.mp3.downloader.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTabsAndEachTabOpens() throws Exception {
        MainActivity activity = startMain();
        TabLayout tab = (TabLayout) activity.findViewById(R.id.tab);
        final ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        String[] titles = activity.getResources().getStringArray(R.array.main_tabs);
        assertEquals(titles.length, tab.getTabCount());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) vp.getAdapter();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tab.getTabAt(i).getText().toString());
            tab.getTabAt(i).select();
            final Fragment fragment = adapter.getItem(i);
            waitFor(() -> fragment.getView() != null);
            assertNotNull(fragment.getView());
        }
    }
}
