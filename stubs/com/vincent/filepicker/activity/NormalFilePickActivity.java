// Stand-in for the vincent file picker (com.vincent.filepicker:MultiTypeFilePicker, not served): lists the
// files on the shared storage whose extension is one of the intent's "Suffix" extra (all files when none
// is given) in a ListView built in code; the file tapped is returned as an ArrayList<NormalFile> under
// Constant.RESULT_PICK_FILE with RESULT_OK (this stand-in picks one file per call).
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vincent.filepicker.Constant;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NormalFilePickActivity extends Activity {

    public static final String SUFFIX = "Suffix";

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a file");

        String[] suffixes = getIntent().getStringArrayExtra(SUFFIX);
        collect(Environment.getExternalStorageDirectory(), suffixes);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText("No files found");
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(files.get(position));
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(listView);
        root.addView(emptyView);
        setContentView(root);
    }

    private void collect(File dir, String[] suffixes) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, suffixes);
            } else if (matches(child.getName(), suffixes)) {
                files.add(child);
            }
        }
    }

    private static boolean matches(String name, String[] suffixes) {
        if (suffixes == null || suffixes.length == 0) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private void pick(File file) {
        NormalFile picked = new NormalFile();
        picked.setName(file.getName());
        picked.setPath(file.getAbsolutePath());
        ArrayList<NormalFile> result = new ArrayList<>();
        result.add(picked);
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Constant.RESULT_PICK_FILE, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
