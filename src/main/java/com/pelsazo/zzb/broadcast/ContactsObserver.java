package com.pelsazo.zzb.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.pelsazo.zzb.view.PaiMingPian;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Watches the contacts provider and, after a burst of changes settles, reads the newest contact
 * and passes its details to PaiMingPian.showContacts. The context, preferences and observer are
 * static, so the newest call to startContactsObserver decides which ones are used.
 */
public class ContactsObserver extends ContentObserver {

	static Context context;
	static SharedPreferences sp ;
	static ContactsObserver contactsObserver;
	protected Handler mHandler;
	
	public ContactsObserver(final Context context , Handler handler) {
		super(handler);
		// This handler is the one that runs the work. The Handler passed to the constructor only
		// goes to the superclass to deliver onChange. Message 1 reads the last row of
		// Contacts.CONTENT_URI and treats its _ID as the newest contact.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					//读取最后一条通讯录信息
					Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null,null,null);
					// The query has no sort order, so "last" means whatever order the provider
					// returns. With no contacts, moveToLast fails and the getInt that follows
					// throws.
					cursor.moveToLast();
					int _id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
					//如果最后一条id比上次那条大，说明有新通讯录建立
					if(_id>sp.getInt("contactlastid", 0)){
						getContactInfo(_id);
					}
					Log.i("##debug", _id+"##"+sp.getInt("contactlastid", 0));
					// The id is stored even when nothing new was found, so deleting contacts can
					// lower the mark and a later id gets compared against the lower value.
					sp.edit().putInt("contactlastid", _id).commit();
					cursor.close();
			        // After one check the observer removes itself. Further changes are seen only
			        // after startContactsObserver registers it again.
			        context.getContentResolver().unregisterContentObserver(contactsObserver);
				}
			};
		};
	}
	
	@Override
	public void onChange(boolean selfChange) {
		// Debounce: each change pushes the check one second later. A save that fires several
		// notifications therefore triggers one read after the last of them.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
	
	public static void startContactsObserver(Context cont){
		context = cont;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Only one observer is ever created. Its handler captured the Context from the first call,
		// while the static context used in getContactInfo follows the latest call.
		if(contactsObserver==null){
			contactsObserver = new ContactsObserver(context, new Handler());
		}
        // Unregistering first keeps repeated start calls from adding the same observer more than
        // once.
        context.getContentResolver().unregisterContentObserver(contactsObserver);
        context.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, false, contactsObserver);
	}
	//写各种联系人信息
	public void getContactInfo(int contactid) {
        Bundle bundle = new Bundle();
        String phoneNumber = null;
        StringBuffer SB = new StringBuffer();
        JSONObject json = new JSONObject();

        int contactsPhone = 0;
        String tempContctID = String.valueOf(contactid);
        Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI, null,Contacts._ID + " = " + tempContctID, null, null);
        // The selection is by _ID, so at most one row is expected. No row means no name and
        // contactsPhone stays 0.
        while (c.moveToNext()) {

            String contactName = c.getString(c
                    .getColumnIndex(Contacts.DISPLAY_NAME));
            contactsPhone = c.getInt(c
                    .getColumnIndex(Contacts.HAS_PHONE_NUMBER));
            Log.i("##name", contactName);
            SB.append("name:" + contactName + "\n");
            try {
				json.put("name", contactName);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        // Phones are queried only when HAS_PHONE_NUMBER is positive.
        if (contactsPhone > 0) {
            Cursor phonecur = context.getContentResolver().query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + " = " + contactid, null, null);
            if (phonecur.moveToFirst()) {
            	do {
                    phoneNumber = phonecur.getString(phonecur.getColumnIndex(Phone.NUMBER));
                    int phonetype = phonecur.getInt(phonecur.getColumnIndex(Phone.TYPE));
                    Log.i("##phoneNumber&type",phonetype+"###"+phoneNumber);
                    SB.append("phone:" + phonetype + "  " + phoneNumber + "\n");
                    try {
						// Each type maps to one JSON key, so a later number of the same type
						// overwrites the earlier one. Unknown types share "phone_other" with
						// TYPE_OTHER.
						switch (phonetype) {
						case Phone.TYPE_HOME:
							json.put("phone_home", phoneNumber);
						    break;
						case Phone.TYPE_MOBILE:
							json.put("phone_mobile", phoneNumber);
						    break;
						case Phone.TYPE_WORK:
							json.put("phone_work", phoneNumber);
						    break;
						case Phone.TYPE_FAX_WORK:
							json.put("phone_fax_work", phoneNumber);
						    break;
						case Phone.TYPE_FAX_HOME:
							json.put("phone_fax_home", phoneNumber);
						    break;
						case Phone.TYPE_OTHER:
							json.put("phone_other", phoneNumber);
						    break;
						case Phone.TYPE_OTHER_FAX:
							json.put("phone_other_fax", phoneNumber);
						    break;
						case Phone.TYPE_WORK_MOBILE:
							json.put("phone_work_mobile", phoneNumber);
						    break;
						default:
							json.put("phone_other", phoneNumber);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                } while (phonecur.moveToNext());
            }
        }

        Cursor emailCur = context.getContentResolver().query(Email.CONTENT_URI, null,Email.CONTACT_ID + " = " + contactid, null, null);
        if (emailCur.moveToFirst()) {
            do {
                String emailValue = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
                int type = emailCur.getInt(emailCur.getColumnIndex(Email.TYPE));
                Log.i("##emailValue&emailType",type+"##"+emailValue);
                SB.append("email:" + type + " " + emailValue + "\n");

                try {
					// Email types not listed here appear in the text but get no JSON key.
					switch (type) {
					case Email.TYPE_HOME:
						json.put("email_home", emailValue);
						break;
					case Email.TYPE_WORK:
						json.put("email_work", emailValue);
						break;
					case Email.TYPE_OTHER:
						json.put("email_other", emailValue);
						break;
					case Email.TYPE_MOBILE:
						json.put("email_mobile", emailValue);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            } while (emailCur.moveToNext());
        }

        Cursor addressCur = context.getContentResolver().query(StructuredPostal.CONTENT_URI, null,StructuredPostal.CONTACT_ID + " = " + contactid, null, null);
        if (addressCur.moveToFirst()) {
            do {
            	
                int addresstype = addressCur.getInt(addressCur.getColumnIndex(StructuredPostal.TYPE));
                // Appending "" turns a null column into the text "null" rather than leaving a
                // null.
                String street = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.STREET)) + "";
                String city = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.CITY)) + "";
                String region = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.REGION)) + "";
                String postCode = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.POSTCODE)) + "";
                String formatAddress = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS)) + "";
                
                Log.i("##addresstype&street&city&region&postCode&formatAddress",addresstype+"##"+street+"##"+city+"##"+region+"##"+postCode+"##"+formatAddress);
                
                SB.append("street:" + street + "\n");
                SB.append("city:" + city + "\n");
                SB.append("region:" + region + "\n");
                SB.append("postCode:" + postCode + "\n");
                SB.append("formatAddress:" + formatAddress + "\n");
                
                try {
					// FORMATTED_ADDRESS goes only into the text. Types other than home, work and
					// other add no JSON keys.
					switch (addresstype) {
					case StructuredPostal.TYPE_HOME:
						json.put("address_home_street", street);
						json.put("address_home_city", city);
						json.put("address_home_region", region);
						json.put("address_home_postCode", postCode);
						break;
					case StructuredPostal.TYPE_WORK:
						json.put("address_work_street", street);
						json.put("address_work_city", city);
						json.put("address_work_region", region);
						json.put("address_work_postCode", postCode);
						break;
					case StructuredPostal.TYPE_OTHER:
						json.put("address_other_street", street);
						json.put("address_other_city", city);
						json.put("address_other_region", region);
						json.put("address_other_postCode", postCode);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            } while (addressCur.moveToNext());
        }
        
        // IM rows are filtered by MIMETYPE on the generic Data table. The contact id is bound as a
        // selection argument here, unlike the other queries.
        Cursor imCur = context.getContentResolver().query(Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=?"+ " AND "+ ContactsContract.Data.MIMETYPE + "='"+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'", new String[] { String.valueOf(contactid) }, null);
		if (imCur.moveToFirst()) {
			do{
				// 会话账号 
				String protocol = imCur.getString(imCur.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
				// 上述参数对应的值 
				String data = imCur.getString(imCur.getColumnIndex(CommonDataKinds.Im.DATA));
				int type = imCur.getInt(imCur.getColumnIndex(CommonDataKinds.Im.TYPE)); 
				String LABEL = imCur.getString(imCur.getColumnIndex(CommonDataKinds.Im.LABEL)); // 自定义类型
				String CUSTOM_PROTOCOL = imCur.getString(imCur.getColumnIndex(CommonDataKinds.Im.CUSTOM_PROTOCOL)); 
				Log.i("protocol&data&type&LABEL&CUSTOM_PROTOCOL",protocol+"##"+data+"##"+type+"##"+LABEL+"##"+CUSTOM_PROTOCOL);
				SB.append("IM:" + protocol + " " + data + "\n");
				try {
					// The key is "im_" followed by PROTOCOL with any "PROTOCOL_" text removed. A
					// row with a null PROTOCOL throws outside the try, since replace runs first.
					json.put("im_"+protocol.replace("PROTOCOL_", ""), data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}while (imCur.moveToNext());
		}
		
		// 查询昵称 
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,new String[] { Nickname.DATA1 }, ContactsContract.Data. CONTACT_ID + "=" + contactid + " AND " + Data.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE + "'", null, null);
		// Only the first nickname row is read. The note query below does the same.
		if (cursor.moveToFirst()) {
		 String nickname=cursor.getString(cursor.getColumnIndex(Nickname.DATA1 ));
		 Log.i("ContentProvider", "昵称: " +nickname);
		 SB.append("nickname:" + nickname + "\n");
		 try {
				json.put("nickname", nickname);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close(); 
		
		// 查询备注 
		cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[] { Note.DATA1 }, Data.CONTACT_ID+ " = " +contactid+" AND "+ Data.MIMETYPE+"='"+ Note.CONTENT_ITEM_TYPE+ "'", null, null ); 
		if (cursor.moveToFirst()) {
			String note=cursor.getString(cursor.getColumnIndex(Note.DATA1));
			Log.i("ContentProvider", "Note: " +note);
			SB.append("note:" + note + "\n");
			try {
				json.put("note", note);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		
		// 查询公司信息 
		cursor = context.getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID+"="+contactid+" AND " + Data.MIMETYPE+"='"+Organization.CONTENT_ITEM_TYPE+ "'", null, null);
		if (cursor.moveToFirst()) {
			do {
				String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
				String title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
				String department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
				Log.i("ContentProvider", "公司: " + company + "/n职位: " + title+"/n部门:"+department);
				SB.append("公司:" + company + "\n");
				SB.append("职位:" + title + "\n");
				SB.append("部门:" + department + "\n");
				try {
					// With several organization rows, the last one wins for each key.
					json.put("company", company);
					json.put("position", title);
					json.put("department", department);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
        
		// 查询网站 
		cursor = context .getContentResolver() .query(Data.CONTENT_URI, null, Data.CONTACT_ID+ " = " +contactid+" AND "+Data.MIMETYPE+"='"+Website.CONTENT_ITEM_TYPE+ "'", null, null );
		if (cursor.moveToFirst()) { 
			do {
				int type = cursor.getInt(cursor.getColumnIndex(Website.TYPE));
				String URL = cursor.getString(cursor.getColumnIndex(Website.URL));
				Log.i("ContentProvider", "Website: " + type + "##" + URL);
				SB.append("Website:" + URL + "\n");
				try {
					// Only the last website URL is kept in the JSON, while every URL goes into the
					// text.
					json.put("website", URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
        
        Cursor cur1 = context.getContentResolver().query(Contacts.CONTENT_URI, null, Contacts._ID + " = " + tempContctID, null, null);  
        if (cur1.getCount() > 0) {  
      	    cur1.moveToFirst();  
      	    String photoId = cur1.getString(cur1.getColumnIndex(Contacts.PHOTO_ID));  
      	    // PHOTO_ID is a Data row _ID, and the Photo.PHOTO blob is read from that row. If the
      	    // contact has no photo, the bundle has no "photo" entry.
      	    if (photoId != null) {  
        	    Cursor photoCursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{CommonDataKinds.Photo.PHOTO}, ContactsContract.Data._ID + "=" + photoId , null, null);
        	    if (photoCursor.moveToFirst()) {  
        	    	byte[] photoicon = photoCursor.getBlob(0);  
        			bundle.putByteArray("photo", photoicon);
		        } 
            } 
        }
        
        
        
        bundle.putString("text", SB.toString());
        bundle.putString("json", json.toString());
        Log.i("##debug", "json:"+json.toString());
        Log.i("##debug", "photo:"+bundle.getByteArray("photo"));
        // Runs even when there is no photo. A null array makes the write throw inside createFile,
        // which is caught, and the path is still returned.
        String filepath = createFile(bundle.getByteArray("photo"));
        bundle.putString("filepath", filepath);
        PaiMingPian.showContacts(context, bundle);
    }
	
	
	/**
	 * Writes the bytes to one fixed file under external storage, replacing the previous contact's
	 * icon, and always returns that path whether or not the write succeeded.
	 */
	public static String createFile(byte[] bfile) {
		String filePath = Environment.getExternalStorageDirectory() + File.separator+"belnetia/zzb";
		String fileName = "contacticon.jpg";
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
		//只是创建文件夹
		File dir = new File(filePath);
		if (!dir.exists()) {// 判断文件目录是否存在
		dir.mkdirs();
		}
		//创建文件
		file = new File(filePath + "/" + fileName);
		if (!file.exists()) {
		file.createNewFile();
		}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return filePath+"/"+fileName;
		}
}
