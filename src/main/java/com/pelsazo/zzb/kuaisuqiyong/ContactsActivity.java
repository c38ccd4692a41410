package com.pelsazo.zzb.kuaisuqiyong;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.pelsazo.zzb.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the phone's contacts; the ones ticked go to AddCustActivity as its "contactIds" list, to
 * be imported as customers one after another.
 */
public class ContactsActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView contacts_list;
    private Button contacts_ok;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contacts_list = (ListView) findViewById(R.id.contacts_list);
        contacts_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contacts_ok = (Button) findViewById(R.id.contacts_ok);
        contacts_ok.setOnClickListener(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            initContacts();
        }
    }

    private void initContacts() {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        contacts_list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, cursor,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initContacts();
        } else {
            Toast.makeText(getApplicationContext(), "没有读取联系人的权限", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<Integer> contactIds = new ArrayList<>();
        SparseBooleanArray checked = contacts_list.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                contactIds.add((int) contacts_list.getItemIdAtPosition(checked.keyAt(i)));
            }
        }
        if (contactIds.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请选择要导入的联系人", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, AddCustActivity.class);
        intent.putIntegerArrayListExtra("contactIds", contactIds);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
