/*
 * Update prompt that fills in version, size and description from the launching intent's extras. It
 * wires the update and cancel buttons to UpdateDownloadListener and UpdateCancelListener.
 * downloadUrl is stored in a package-visible field and is not read here.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bravavik.netkey.R;

public class UpdateActivity extends BaseActivity {
    private String describe;
    private int fileSize;
    private String versionName;

    String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        Intent in = getIntent();
        describe = in.getStringExtra("describe");
        downloadUrl = in.getStringExtra("downloadUrl");
        fileSize = in.getIntExtra("fileSize", 0);
        versionName = in.getStringExtra("versionName");
        // The texts are filled only when versionName and describe are present and fileSize is not
        // 0. Otherwise the layout's own texts stay, but both buttons are still wired.
        if (versionName != null && describe != null && fileSize != 0) {
            ((TextView) findViewById(R.id.textview_version_info)).setText(versionName);
            ((TextView) findViewById(R.id.textview_filesize)).setText(String.format(getString(R.string.file_size), fileSize / 1024));
            // Removes every space, including those between words.
            describe = describe.replace(" ", "");
            // Matches the four characters backslash, r, backslash, n and replaces each match with
            // a real line break.
            describe = describe.replace("\\r\\n", "\n");
            ((TextView) findViewById(R.id.textview_descibe_info)).setText(describe);
        }
        ((Button) findViewById(R.id.button_update)).setOnClickListener(new UpdateDownloadListener(this));
        ((Button) findViewById(R.id.button_cancel)).setOnClickListener(new UpdateCancelListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.f.b(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.f.a(this);
    }
}
