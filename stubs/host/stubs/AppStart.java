package stubs;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syradex.mp3.downloader.AppTestCase;
import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.MainActivity;

import org.junit.Test;

/**
 * Start-up host for the README's start command (not a test): runs MusicApplication and
 * MainActivity under Robolectric, Android's stand-in here, with the stand-in music server and the
 * Bmob data of stubs/data, and prints what the first screen shows.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        TabLayout tab = (TabLayout) activity.findViewById(R.id.tab);
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < tab.getTabCount(); i++) {
            tabs.append(i == tab.getSelectedTabPosition() ? " [" + tab.getTabAt(i).getText() + "]" : " " + tab.getTabAt(i).getText());
        }
        System.out.println(tabs);
        final ListView list = (ListView) activity.findViewById(R.id.lv_music);
        waitFor(() -> list.getAdapter().getCount() > 0);
        System.out.println("First list (" + list.getAdapter().getCount() + " rows):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.tv_personName)).getText());
        }
    }
}
