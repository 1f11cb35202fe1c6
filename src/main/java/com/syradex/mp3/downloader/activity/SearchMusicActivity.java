/*
 * Reads a trimmed keyword, stores it in Preferences, broadcasts "Intent.action.search" and closes.
 * A blank keyword does nothing.
 */
package com.syradex.mp3.downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.utils.Preferences;

/**
 * Takes a keyword, saves it and asks the search screen to search for it.
 */
public class SearchMusicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_music);
        final EditText etKeyword = (EditText) findViewById(R.id.et_keyword);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = etKeyword.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                // The broadcast carries no extras, so receivers learn the keyword only from
                // Preferences. Saving must therefore happen before the broadcast, or a receiver
                // could read the old keyword.
                Preferences.saveSearchKeyword(keyword);
                sendBroadcast(new Intent("Intent.action.search"));
                finish();
            }
        });
    }
}
