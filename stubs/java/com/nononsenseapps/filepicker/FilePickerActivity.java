package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;

/**
 * Stand-in for the file picker library, in its folder mode: the user types a folder or picks one
 * of the listed subfolders, and OK returns it as a file Uri with RESULT_OK. With
 * "nononsense.intent.ALLOW_CREATE_DIR" a typed folder that does not exist yet is created.
 */
public class FilePickerActivity extends Activity {
    private EditText pathView;
    private ArrayAdapter<String> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new EditText(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        ListView list = new ListView(this);
        folders = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(folders);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(new File(pathView.getText().toString(), folders.getItem(position)));
            }
        });
        layout.addView(pathView);
        layout.addView(ok);
        layout.addView(list);
        setContentView(layout);
        // The picker always opens at external storage here, whatever start path the intent
        // carries, while the library can start elsewhere.
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        pathView.setText(folder.getAbsolutePath());
        folders.clear();
        File[] children = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (children != null) {
            for (File child : children) {
                folders.add(child.getName());
            }
        }
    }

    private void choose() {
        File folder = new File(pathView.getText().toString());
        if (getIntent().getBooleanExtra("nononsense.intent.ALLOW_CREATE_DIR", false)) {
            folder.mkdirs();
        }
        if (folder.isDirectory()) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
            finish();
        }
    }
}
