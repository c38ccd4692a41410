/*
 * Turns a recognition response in JSON into flat string fields. The constructor sets statu when
 * the top-level status is "ok" in any letter case. It then walks the array "f" inside "data",
 * where each entry carries a field name in "n" and a value in "v", and routes each pair through
 * setValue. A parse error is printed and stops the walk, but fields already set keep their values
 * and the others stay empty.
 */
package com.pelsazo.zzb.vcard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardModel {

	public String name = "";
	public String company = "";
	public String department = "";
	public String jobtitle = "";
	public String tel_main = "";
	public String tel_mobile = "";
	public String tel_home = "";
	public String tel_inter = "";
	public String fax = "";
	public String pager = "";
	public String web = "";
	public String email = "";
	public String address = "";
	public String postcode = "";

	/**
	 * 附加属性
	 */
	public String QQ = "";
	public String Wx = "";

	/**
	 * 图片
	 */
	public String imagePath = "";

	/**
	 * 返回状态
	 */
	public String statustr = "";
	public boolean statu = false;

	public CardModel(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			if (jsonObject != null) {
				// A missing status key or any other value leaves statu false; lowercasing first
				// means "OK" and "Ok" also count.
				if (jsonObject.has("status") && "ok".equals(jsonObject.getString("status").toLowerCase()))
					statu = true;

				if (jsonObject.has("data")) {
					JSONObject dataJson = jsonObject.getJSONObject("data");
					if (dataJson != null && dataJson.has("f")) {
						JSONArray fJsonArr = dataJson.getJSONArray("f");
						for (int i = 0; i < fJsonArr.length(); i++) {
							JSONObject object = fJsonArr.getJSONObject(i);
							// Entries that lack either "n" or "v" are skipped without error.
							if (object != null && object.has("n") && object.has("v")) {
								String key = object.getString("n");
								String value = "";
								// Array values keep only their first element; an empty array
								// gives an empty value.
								if (object.get("v") instanceof JSONArray)
									value = object.getJSONArray("v").length() > 0 ? object.getJSONArray("v").getString(0) : "";
								else
									value = object.getString("v");
								// Entries are applied in array order, so when a name appears twice
								// the later value wins.
								setValue(key, value);
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			// The object stays usable after a parse failure, holding whatever was assigned before
			// the exception.
			e.printStackTrace();
		}
	}

	private void setValue(String key, String value) {
		// Names not listed here are ignored. Two names map to fields with different names: "ICQ"
		// fills QQ and "Wechat" fills Wx.
		switch (key) {
		case "name":
			name = value;
			break;
		case "company":
			company = value;
			break;
		case "department":
			department = value;
			break;
		case "jobtitle":
			jobtitle = value;
			break;
		case "tel_main":
			tel_main = value;
			break;
		case "tel_mobile":
			tel_mobile = value;
			break;
		case "tel_home":
			tel_home = value;
			break;
		case "tel_inter":
			tel_inter = value;
			break;
		case "fax":
			fax = value;
			break;
		case "pager":
			pager = value;
			break;
		case "web":
			web = value;
			break;
		case "email":
			email = value;
			break;
		case "address":
			address = value;
			break;
		case "postcode":
			postcode = value;
			break;
		case "ICQ":
			QQ = value;
			break;
		case "Wechat":
			Wx = value;
			break;
		}
	}

}
