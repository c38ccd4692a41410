/*
 * Hosts an Icarus rich-text editor inside a WebView for writing report content, with a toolbar of
 * formatting buttons plus dialog popovers for links and font size. onCreate reads intent extras to
 * pick the title and the starting content, then asks doDayrep for the report templates. Async
 * results come back to the UI through one shared Handler: message 0 inserts a chosen template, 1
 * stores the template list, and 2 handles a submit result. Editor text is read through Icarus
 * getContent callbacks. The finish action either submits the text, when a day is set, or hands it
 * back to the caller in the result intent.
 */
package com.pelsazo.zzb.rzybao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mr5.icarus.Callback;
import com.github.mr5.icarus.Icarus;
import com.github.mr5.icarus.TextViewToolbar;
import com.github.mr5.icarus.button.FontScaleButton;
import com.github.mr5.icarus.button.TextViewButton;
import com.github.mr5.icarus.entity.Link;
import com.github.mr5.icarus.entity.Options;
import com.github.mr5.icarus.popover.Popover;
import com.google.gson.Gson;
import com.pelsazo.zzb.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextActivity extends AppCompatActivity {
	protected WebView webView;
	protected Icarus icarus;

	private Toolbar toolbar;
	private Handler handler;

	/**
	 * Stays null until message 1 delivers the template list, so the template menu item does
	 * nothing before then.
	 */
	private JSONObject dayrep_template=null;
	/**
	 * content and tpl carry the editor text and the chosen template from the getContent callback
	 * to handler case 0; template_title keeps the last picked title so the chooser can preselect
	 * it.
	 */
	private String content,tpl,template_title;
	// Set when the hub (RZYBaoActivity) opens the editor to write the day's report.
	private String dayrep_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rich_text);

		Bundle bundle = getIntent().getExtras();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// A non-null dayrep_time switches the screen into day mode: the title, the starting
		// content key and the done action all depend on it.
		dayrep_time = bundle.getString("dayrep_time");
		// In day mode the title is the time, a space, then the week extra; otherwise it is the
		// dayrep_type extra.
		toolbar.setTitle(dayrep_time == null ? bundle.getString("dayrep_type")
				: dayrep_time + " " + bundle.getString("dayrep_week"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//必须加上这句才会有返回键

		webView = (WebView) findViewById(R.id.editor);

		TextViewToolbar tvtoolbar = new TextViewToolbar();
		Options options = new Options();
		options.setPlaceholder("请输入...");
		// These lists set which attributes the editor options allow on img, iframe and a elements.
		options.addAllowedAttributes("img", Arrays.asList("data-type", "data-id", "class", "src", "alt", "width", "height", "data-non-image"));
		options.addAllowedAttributes("iframe", Arrays.asList("data-type", "data-id", "class", "src", "width", "height"));
		options.addAllowedAttributes("a", Arrays.asList("data-type", "data-id", "class", "href", "target", "title"));

		icarus = new Icarus(tvtoolbar, options, webView);
		prepareToolbar(tvtoolbar, icarus);
		icarus.loadCSS("file:///android_asset/editor.css");
		icarus.loadJs("file:///android_asset/test.js");
		icarus.render();
		// Day mode starts from the dayrep_zj extra; plain mode starts from dayrep_content, the
		// same key the result is returned under.
		icarus.setContent(bundle.getString(dayrep_time == null ? "dayrep_content" : "dayrep_zj"));
		// Created without a Looper, so it binds to the thread running onCreate, the main thread;
		// every case therefore touches views and dialogs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:  // icarus模板添加
						RichTextActivity.this.icarusAddTemplate(content,tpl);
						break;
					case 1: // 日报模板
						dayrep_template = (JSONObject) msg.obj;
						break;
					case 2: // 日报提交
						JSONObject res = (JSONObject) msg.obj;
						// Only ret == 1 counts as success and closes the screen; any other value
						// shows errmsg and leaves the editor open for another try.
						if (res.optInt("ret") == 1) {
							Toast.makeText(RichTextActivity.this, "日报已提交", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(RichTextActivity.this, res.optString("errmsg"), Toast.LENGTH_LONG).show();
						}
						break;

					default:
						break;

				}

			}
		};
		// The template reply arrives later as message 1 on the handler above.
		doDayrep doDayrepMethod = doDayrep.doDayrep(getApplicationContext());
		doDayrepMethod.getTemplate(handler, 1);

	}
	
    /**
     * Each button's name is the Icarus command it triggers, and the Simditor.ttf icon font draws
     * its glyph. Views missing from the layout are skipped only for the general buttons; link and
     * font scale get their own popover dialogs.
     */
    private TextViewToolbar prepareToolbar(TextViewToolbar tvtoolbar, Icarus icarus) {
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "Simditor.ttf");

        HashMap<String, Integer> generalButtons = new HashMap<String, Integer>();
        generalButtons.put("bold", R.id.button_bold);
        generalButtons.put("ol", R.id.button_list_ol);
        generalButtons.put("blockquote", R.id.button_blockquote);
        generalButtons.put("hr", R.id.button_hr);
        generalButtons.put("ul", R.id.button_list_ul);
        generalButtons.put("alignLeft", R.id.button_align_left);
        generalButtons.put("alignCenter", R.id.button_align_center);
        generalButtons.put("alignRight", R.id.button_align_right);
        generalButtons.put("italic", R.id.button_italic);
        generalButtons.put("indent", R.id.button_indent);
        generalButtons.put("outdent", R.id.button_outdent);
        generalButtons.put("code", R.id.button_math);
        generalButtons.put("underline", R.id.button_underline);
        generalButtons.put("strikethrough", R.id.button_strike_through);
        TextView textView;
        // HashMap iteration order is unspecified, so these buttons are added to the toolbar in no
        // fixed order.
        for (Object o : generalButtons.keySet()) {
            String name = (String) o;
            textView = (TextView) findViewById(generalButtons.get(name));
            if (textView != null) {
                textView.setTypeface(iconfont);
                TextViewButton button = new TextViewButton(textView, icarus);
                button.setName(name);
                tvtoolbar.addButton(button);
            }
        }
        textView = (TextView) findViewById(R.id.button_link);
        textView.setTypeface(iconfont);
        TextViewButton button = new TextViewButton(textView, icarus);
        button.setName("link");
        button.setPopover(new LinkPopoverImpl(textView, icarus));
        tvtoolbar.addButton(button);

        textView = (TextView) findViewById(R.id.button_font_scale);
        textView.setTypeface(iconfont);
        FontScaleButton fontScaleButton = new FontScaleButton(textView, icarus);
        fontScaleButton.setPopover(new FontScalePopoverImpl(textView, icarus));
        tvtoolbar.addButton(fontScaleButton);
        return tvtoolbar;
    }
	@Override
	public void onDestroy() {
		// The content request is issued before the WebView is destroyed below. When its callback
		// runs, it writes the content into the launching intent and sets it as the result with
		// code 0.
		icarus.getContent(new Callback() {
			@Override
			public void run(String params) {
				//将WebView的数据传回
				Intent intent = getIntent();
				try {
					// params is JSON with a content field; if parsing fails the extra is left as
					// it was, but the result is still set.
					intent.putExtra("dayrep_content", new JSONObject(params).getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setResult(0,intent);
			}
		});

		webView.destroy();
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.richtext, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle;
		switch (item.getItemId()){
			case android.R.id.home:
				handle = true;
				finish();
				break;
			// getContent is async, so both submitting and returning happen inside the callback,
			// not in this switch.
			case R.id.action_wancheng://完成按钮，传回内容并关闭
				icarus.getContent(new Callback() {
					@Override
					public void run(String params) {
						try {
							String content= new JSONObject(params).getString("content");
							// In day mode the text is sent with savedayrep and the handler's case
							// 2 decides whether to close; returning here skips the plain-mode
							// result path.
							if (dayrep_time != null) { // 写日报：提交
								doDayrep.doDayrep(getApplicationContext()).savedayrep(handler, 2, dayrep_time, content);
								return;
							}
							//将WebView的数据传回
							Intent intent = getIntent();
							intent.putExtra("dayrep_content", content);
							setResult(0,intent);
							finish();
							webView.destroy();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				handle =true;
				break;
			case R.id.action_template:
				try {
					// The reply is expected to hold an array under data whose objects each have
					// title and tpl.
					if (dayrep_template != null) {
						JSONArray template_array= dayrep_template.getJSONArray("data");
						showSelectTemplate(template_array);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				handle = true;
				break;
			default:
				handle =  super.onOptionsItemSelected(item);
				break;
		}
		return handle;
	}
	/**
	 * Builds parallel title and template arrays by index. An entry that fails to parse leaves null
	 * at its index. The preselected index is the last entry whose title equals template_title,
	 * else 0: with titles A, B, C and B picked before, B is checked.
	 */
	private void showSelectTemplate(JSONArray template_array ){

		int selected = 0;
		final String[] str_title = new String[template_array.length()];
		final String[] str_tpl = new String[template_array.length()];
		for (int i=0; i<template_array.length();i++){
			try {
				JSONObject type_i= template_array.getJSONObject(i);
				String title= type_i.getString("title");
				String tpl = type_i.getString("tpl");
				str_title[i]=title;
				str_tpl[i]=tpl;
				if (template_title!=null){
					if (template_title.equals(title)){
						selected = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		android.support.v7.app.AlertDialog mDialog =new AlertDialog.Builder(RichTextActivity.this).setTitle("选择模板")
				.setSingleChoiceItems(str_title, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						template_title = str_title[which];
						icarus.getContent(new Callback() {
							@Override
							public void run(String params) {
								try {
									content= new JSONObject(params).getString("content");
									tpl= str_tpl[which];
									handler.sendEmptyMessage(0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						dialog.dismiss();

					}
				}).create();
		mDialog.show();
	}
	/**
	 * Null or empty current text takes the template directly. Otherwise a non-cancelable prompt
	 * forces a choice. The positive button appends: text "<p>a</p>" with template "<p>b</p>"
	 * becomes "<p>a</p><p>b</p>". The negative button replaces the text with the template alone.
	 */
	private void icarusAddTemplate(final String content, final String tpl){
		if (content!=null && content.length() > 0){
			AlertDialog.Builder ad= new AlertDialog.Builder(this);
			ad.setTitle("提示");
			ad.setCancelable(false);
			ad.setMessage("是否直接覆盖当前日报内容？");
			ad.setPositiveButton("追加", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
					icarus.setContent(content+tpl);
				}
			});
			ad.setNegativeButton("覆盖", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
					icarus.setContent(tpl);
				}
			});
			ad.show();
		}else{
			icarus.setContent(tpl);
		}

	}

	/**
	 * One dialog is built in the constructor and reused. Each show call refills the fields from
	 * the Link JSON and rebinds both buttons, so they act on that call's link and callback name.
	 */
	public class LinkPopoverImpl implements Popover {
		protected TextView textView;
		protected Icarus icarus;
		protected Dialog dialog;
		protected EditText textInput;
		protected EditText urlInput;
		protected Button okButton;
		protected Button cancelButton;
		protected Context context;
		protected android.os.Handler mainLopperHandler;

		public LinkPopoverImpl(TextView textView, Icarus icarus) {
			this.textView = textView;
			this.icarus = icarus;
			this.context = textView.getContext();
			this.mainLopperHandler = new android.os.Handler(Looper.getMainLooper());
			initDialog();
		}

		protected void initDialog() {
			dialog = new Dialog(context);
			dialog.setTitle("链接");
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View formView = layoutInflater.inflate(R.layout.form_link, null);
			dialog.setContentView(formView);
            textInput = formView.findViewById(R.id.edit_text);
            urlInput = formView.findViewById(R.id.edit_url);
            okButton = formView.findViewById(R.id.button_ok);
            cancelButton = formView.findViewById(R.id.button_cancel);
		}

		@Override
		public void show(String params, final String callbackName) {
			Gson gson = new Gson();
			final Link link = gson.fromJson(params, Link.class);

			textInput.setText(link.getText());
			urlInput.setText(link.getUrl());

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dismiss is posted to the main looper; cancelling also tells Icarus to
					// drop the pending JS callback so it is not left waiting.
					mainLopperHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
					icarus.jsRemoveCallback(callbackName);
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// On OK the typed text and URL overwrite the parsed link, which is then
					// returned to the editor's JS through jsCallback under the same callback name.
					mainLopperHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							link.setText(textInput.getText().toString());
							link.setUrl(urlInput.getText().toString());
							icarus.jsCallback(callbackName, link, Link.class);
						}
					});
				}
			});

			dialog.show();
		}

		public void popover(String params, String callbackName) {

		}

		@Override
		public void hide() {
			dialog.dismiss();
		}
	}

	/**
	 * Shows a dialog of radio buttons and applies the checked size by running a fontScale command
	 * in the editor's JS; show uses neither params nor callbackName.
	 */
	public class FontScalePopoverImpl implements Popover {
		protected TextView textView;
		protected Icarus icarus;
		protected Dialog dialog;

		protected RadioGroup fontScales;
		protected Button okButton;
		protected Button cancelButton;
		protected Context context;
		protected android.os.Handler mainLopperHandler;
		protected Map<Integer, Integer> radioFontSizeMapping;

		public FontScalePopoverImpl(TextView textView, Icarus icarus) {
			this.textView = textView;
			this.icarus = icarus;
			this.context = textView.getContext();
			this.mainLopperHandler = new android.os.Handler(Looper.getMainLooper());
			initDialog();
		}

		/**
		 * Built lazily on first use unless the setter below replaced it; it maps each radio id to
		 * a scale level from 1 (x small) to 5 (x large).
		 */
		public Map<Integer, Integer> getRadioFontSizeMapping() {
			if (radioFontSizeMapping == null) {
				radioFontSizeMapping = new HashMap<>();
				radioFontSizeMapping.put(R.id.font_scale_x_large, 5);
				radioFontSizeMapping.put(R.id.font_scale_large, 4);
				radioFontSizeMapping.put(R.id.font_scale_normal, 3);
				radioFontSizeMapping.put(R.id.font_scale_small, 2);
				radioFontSizeMapping.put(R.id.font_scale_x_small, 1);
			}
			return radioFontSizeMapping;
		}

		public void setRadioFontSizeMapping(Map<Integer, Integer> radioFontSizeMapping) {
			this.radioFontSizeMapping = radioFontSizeMapping;
		}

		protected void initDialog() {
			dialog = new Dialog(context);
			dialog.setTitle("字体大小");
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View formView = layoutInflater.inflate(R.layout.form_font_scale, null);
			dialog.setContentView(formView);
            fontScales = formView.findViewById(R.id.font_scale_radio_group);
            okButton = formView.findViewById(R.id.font_button_ok);
            cancelButton = formView.findViewById(R.id.font_button_cancel);
		}

		@Override
		public void show(String params, String callbackName) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mainLopperHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mainLopperHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
                            // With nothing checked, getCheckedRadioButtonId returns -1, which is
                            // not a key, so no command runs. Picking normal runs "javascript:
                            // editor.toolbar.execCommand('fontScale', 3)".
                            int checkedButtonId = fontScales.getCheckedRadioButtonId();
                            if (getRadioFontSizeMapping().containsKey(checkedButtonId)) {
                                icarus.jsExec(String.format("javascript: editor.toolbar.execCommand('%s', %s)",
                                        "fontScale", getRadioFontSizeMapping().get(checkedButtonId)));
                            }
                        }
					});
				}
			});

			dialog.show();
		}

		@Override
		public void hide() {
			dialog.dismiss();
		}
	}

}
