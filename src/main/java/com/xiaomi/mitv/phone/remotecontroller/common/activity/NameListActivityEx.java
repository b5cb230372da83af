package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks one name from a list: the names come in "extra_flag_data" (String[]), the chosen one goes
 * back in "extra_flag_name" with RESULT_OK (CitySelectActivity's city list).
 */
public class NameListActivityEx extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] names = getIntent().getStringArrayExtra("extra_flag_data");
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                names == null ? new String[0] : names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("extra_flag_name", names[position]));
            finish();
        });
        setContentView(listView);
    }
}
