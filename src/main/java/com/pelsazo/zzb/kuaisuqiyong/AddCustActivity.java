/*
 * Imports device contacts as customers one at a time, taking the ids from the launching Intent.
 * Each contact's name, numbers, email and address are read from the Contacts provider into a
 * CardData and shown in editable fields. A button uploads the edited data through doAddCust as a
 * personal or a company customer, and the reply reaches a Handler as a JSON string. After the
 * result dialog, the next id is taken from the front of contactIds and loaded into the same form.
 * When none remain, InfoActivity opens and this activity finishes.
 */
package com.pelsazo.zzb.kuaisuqiyong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.firstpage.InfoActivity;
import com.pelsazo.zzb.vcard.CardData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;


/**
 * Handles its three clickable views itself in onClick, dispatching by view id.
 */
public class AddCustActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Contact currently in the form; replaced for each contact and rewritten from the fields by
     * addCardData just before an upload.
     */
    private CardData cardData;
    private EditText addcust_name;
    private EditText addcust_mobile;
    private EditText addcust_tel;
    private EditText addcust_email;
    private EditText addcust_com;
    private EditText addcust_addr;
    private Button addcust_addgr;
    private Button addcust_addqy;
    private LinearLayout addcust_lj;
    /**
     * Spinner shown during an upload, created anew by showDialog and dismissed when the handler
     * receives the reply.
     */
    private ProgressDialog pBar;
    private Handler handler;

    /**
     * Ids still waiting to be imported; each is removed from the front as it is loaded, so the
     * list holds only later contacts.
     */
    private ArrayList contactIds;
    private int contactId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_cust);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();

        // The launcher must pass a non-empty integer list under "contactIds"; get(0) throws
        // otherwise.
        contactIds = getIntent().getIntegerArrayListExtra("contactIds");

        //导入第一个联系人
        contactId = (int) contactIds.get(0);
        contactIds.remove(0);

        initGetContactInfo(contactId);
    }

    /**
     * Reads one contact into cardData and copies it into the form, replacing whatever the user had
     * typed for the previous contact.
     */
    private void initGetContactInfo(int contactId) {
        cardData = getContactInfo(contactId);
        initData();
    }

    /**
     * These six fields are the ones addCardData reads back, so the two methods must stay in step.
     */
    private void initData() {
        addcust_name.setText(cardData.name);
        addcust_mobile.setText(cardData.mobile1);
        addcust_tel.setText(cardData.tel1);
        addcust_email.setText(cardData.email);
        addcust_com.setText(cardData.cname);
        addcust_addr.setText(cardData.address);
    }

    private void initView() {
        addcust_name = (EditText) findViewById(R.id.addcust_name);
        addcust_mobile = (EditText) findViewById(R.id.addcust_mobile);
        addcust_tel = (EditText) findViewById(R.id.addcust_tel);
        addcust_email = (EditText) findViewById(R.id.addcust_email);
        addcust_com = (EditText) findViewById(R.id.addcust_com);
        addcust_addr = (EditText) findViewById(R.id.addcust_addr);

        addcust_addgr = (Button) findViewById(R.id.addcust_addgr);
        addcust_addgr.setOnClickListener(this);
        addcust_addqy = (Button) findViewById(R.id.addcust_addqy);
        addcust_addqy.setOnClickListener(this);

        addcust_lj = (LinearLayout) findViewById(R.id.addcust_liaojie);
        addcust_lj.setOnClickListener(this);

        // Handles what=0 only, the code passed to doAdd. An ok of 1 shows a success dialog; any
        // other value shows errmsg with a choice to skip this contact or stay and edit. Neither
        // dialog can be cancelled, so the user must press a button, and only the success and skip
        // buttons advance to the next contact.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 0:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {
                            JSONObject res = new JSONObject((String) msg.obj);
                            if (res.getInt("ok") == 1) {

                                AlertDialog.Builder dlg = new AlertDialog.Builder(AddCustActivity.this);
                                dlg.setTitle("提示");
                                dlg.setMessage("导入成功");
                                dlg.setCancelable(false);
                                dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Loads the next contact, then removes it from the list;
                                        // with three ids left, the form shows the first and two
                                        // remain.
                                        if (contactIds.size() > 0){ //循环导入
                                            initGetContactInfo((int) contactIds.get(0));
                                            contactIds.remove(0);
                                        }else {

                                            // Last contact done: opens the customer list with its
                                            // title extra and finishes, so Back does not return to
                                            // this form.
                                            Intent intent = new Intent(AddCustActivity.this, InfoActivity.class);
                                            intent.putExtra("title", "客户");
                                            startActivity(intent);

                                            finish();
                                        }
                                    }
                                });
                                dlg.create().show();

                            } else {
                                AlertDialog.Builder dlg = new AlertDialog.Builder(AddCustActivity.this);
                                dlg.setTitle("提示");
                                dlg.setMessage(res.getString("errmsg"));
                                dlg.setCancelable(false);
                                dlg.setPositiveButton("跳过", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Skipping moves on exactly like a success, without
                                        // uploading the failed contact again.
                                        if (contactIds.size() > 0){
                                            initGetContactInfo((int) contactIds.get(0));
                                            contactIds.remove(0);
                                        }else {
                                            Intent intent = new Intent(AddCustActivity.this, InfoActivity.class);
                                            intent.putExtra("title","客户");
                                            startActivity(intent);

                                            finish();
                                        }
                                    }
                                });
                                // Has no action beyond closing the dialog, leaving the current
                                // contact's data in the form for correction and another upload.
                                dlg.setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dlg.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the reply lacks an int ok or is not JSON at all. It is
                            // parsed again only to show its errmsg; if that fails too, just the
                            // stack trace is printed and the form stays as it is.
                            try {
                                JSONObject res = new JSONObject((String) msg.obj);
                                Toast.makeText(getApplicationContext(),
                                        res.getString("errmsg"), Toast.LENGTH_LONG)
                                        .show();

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // A new doAddCust is made per click with the application context; every upload uses
        // what=0, so replies reach case 0 of handler.
        doAddCust mDoAddCust = new doAddCust(getApplicationContext());
        switch (v.getId()){
            case R.id.addcust_addgr :

                // The form is copied into cardData first, so the user's edits, not the raw contact
                // values, are uploaded as "gr_cust" with no required field.
                addCardData();
                showDialog();

                mDoAddCust.doAdd(handler,0,"gr_cust",cardData);

                break;

            case R.id.addcust_addqy :
                // A company customer needs a company name; with an empty field nothing is uploaded
                // and a toast asks for it.
                if (addcust_com.getText().toString().length() > 0){

                    addCardData();
                    showDialog();

                    mDoAddCust.doAdd(handler,0,"cust",cardData);

                }else
                    Toast.makeText(getApplicationContext(),"请填写公司名",Toast.LENGTH_LONG).show();
                break;

            // Opens an explanatory web page in whichever app handles ACTION_VIEW for the link.
            case R.id.addcust_liaojie :
                Uri uri = Uri.parse("http://www.docs.example/doc/cus.html");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;
        }
    }

    /**
     * Copies all six fields back, so a field the user cleared sends an empty string rather than
     * the contact's value.
     */
    private void addCardData() {
        cardData.name = addcust_name.getText().toString();
        cardData.mobile1 = addcust_mobile.getText().toString();
        cardData.tel1 = addcust_tel.getText().toString();
        cardData.email = addcust_email.getText().toString();
        cardData.cname = addcust_com.getText().toString();
        cardData.address = addcust_addr.getText().toString();
    }

    /**
     * Not cancelable, so the user cannot leave the spinner before the handler dismisses it.
     */
    private void showDialog() {
        pBar = new ProgressDialog(this);
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setMessage("正在上传数据...");
        pBar.setCancelable(false);
        pBar.show();
    }

    /**
     * Builds a CardData for one contact from four provider queries, selected by id: the contact
     * row, then phone, email and postal address rows. Where several rows match, later rows
     * overwrite earlier ones, so the last match wins. Values not found stay as a new CardData has
     * them.
     */
    public CardData getContactInfo(int id) {

        CardData cardData = new CardData();
        String displayName;
        int hasPhoneNumber = 0;

        // hasPhoneNumber stays 0 if no contact row matches, which skips the phone query entirely.
        Cursor people1 = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts._ID + " = " + id,
                null,
                null
                );
        while (people1.moveToNext()) {
            displayName = people1.getString(people1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            hasPhoneNumber = people1.getInt(people1.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            cardData.name = displayName;
        }
        people1.close();

        if (hasPhoneNumber > 0) {

            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                    null,
                    null
                    );
            if (phones.moveToFirst() == true) {

                JSONObject phone = new JSONObject();

                do {

                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Type 2 is Phone.TYPE_MOBILE and 3 is Phone.TYPE_WORK; numbers of other types
                    // are ignored, and with two mobile numbers the last one read is kept.
                    if (phoneType==2) {
                        cardData.mobile1 = phoneNumber;
                    }
                    if (phoneType==3) {
                        cardData.tel1 = phoneNumber;
                    }

                } while (phones.moveToNext() == true);
            }
            phones.close();
        }

        Cursor emails = getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
                null,
                null
        );
        if (emails.moveToFirst() == true) {
            do {
                String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int type = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                // Each row overwrites the previous, so a contact with two emails yields the second
                // one read.
                cardData.email = email;

            } while (emails.moveToNext() == true);
        }
        emails.close();

        Cursor addresses = getContentResolver().query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id,
                null,
                null
        );

        if (addresses.moveToFirst() == true) {
            do {

                int type = addresses.getInt(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                String street = "" + addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                String city = "" + addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                String region = "" + addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                String postcode = "" + addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                String address = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                // Newlines are removed so a multi-line formatted address fits one field; a row with
                // no FORMATTED_ADDRESS is skipped.
                if (address != null) {
                    // The last row with an address wins; e.g. "Main St 1\nSpringfield" becomes
                    // "Main St 1Springfield", with no space added.
                    cardData.address = address.replace("\n" ,"");
                }

            } while (addresses.moveToNext() == true);
        }
        addresses.close();

        return cardData;
    }

    /**
     * The up arrow finishes without opening InfoActivity or importing the remaining contacts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
