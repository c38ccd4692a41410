/*
 * Shows a scanned business card's image and the name and company read from a vCard in the
 * launching intent, and lets the user send the card as one of two customer kinds through the
 * controller action "action.doVCF". Alongside this it authorizes with the OCR server, opens its
 * camera activity, and tracks each uploaded card through startList, upLoadSuccess and cardMap.
 * Cards are polled for their recognized data one at a time, keyed by currentUpload, through
 * delayed messages to mHandler. Send replies arrive at ctrler.handler: a success shows the next
 * recognized card, or finishes with result 103 and the cu_id; a reply without cu_id is stored as
 * login data and the send is repeated; the not-logged-in error starts a login.
 */
package xt.crm.mobi.vcard.c.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.calbetor.uploadSdk.OcrActivityCamera;
import cn.calbetor.uploadSdk.OcrBackAuth;
import cn.calbetor.uploadSdk.OcrBackCards;
import cn.calbetor.uploadSdk.OcrBackPicture;
import cn.calbetor.uploadSdk.OcrBackUpload;
import cn.calbetor.uploadSdk.OcrCard;
import cn.calbetor.uploadSdk.OcrServer;

import com.belnetia.base.utils.JsonHelper;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.vcard.CardData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.PhoneInfo;

public class ShowResultActivity extends BaseActivity
{
	/**
	 * pkey and psign are passed to mServer.auth in authenticateAccount, with pname as the name
	 * argument supplied by initOcrData.
	 */
	public static final String psign = "YOUR_OCR_APP_SIGN";// <!--密钥-->
	public static final String pkey = "YOUR_OCR_APP_KEY";// <!--id-->
	public static final String pname = "null";

	private static final String TAG = "ShowResultActivity";

	/**
	 * Wait before the first poll of a freshly uploaded card, and before a poll restarted from the
	 * timeout dialog.
	 */
	private static final long DELAY_TIME = 6000; // ms

	/**
	 * Wait before repeating a poll that failed or returned no cards.
	 */
	private static final long SECOND_DELAY_TIME = 2000; // ms

	/**
	 * Failed polls are counted in tryTimes and mHandler checks tryTimes > MAX_TRY_TIMES, so the
	 * timeout dialog appears on the message after the 11th failed poll instead of a 12th poll.
	 */
	private static final int MAX_TRY_TIMES = 10;

	private OcrServer mServer;

	private boolean mIsInit;

	private ProgressBar mCardProgressBar;

	private TextView mProgressText;

	/**
	 * Filled by the upload listener: upLoadFails gets cards whose re-uploads ran out,
	 * upLoadSuccess holds uploaded cards not yet read, and startList holds cards whose upload
	 * began and that getNextCardInfo has not yet removed.
	 */
	private ArrayList<String> upLoadFails = new ArrayList<String>();

	private ArrayList<String> upLoadSuccess = new ArrayList<String>();

	private ArrayList<String> startList = new ArrayList<String>();

	/**
	 * Recognized cards waiting to be shown or sent, keyed by card uuid.
	 */
	private HashMap<String, OcrCard> cardMap = new HashMap<String, OcrCard>();

	/**
	 * One counter shared by all cards; values 0 through 5 allow another upload, so a failing card
	 * is retried up to six times before it is listed as failed and the counter returns to 0.
	 */
	private int uploadTimes = 0;

	/**
	 * The uuid being polled or shown; while it is null, the next upload that starts becomes
	 * current.
	 */
	private String currentUpload = null;

	private String firstUpload = null;

	/**
	 * True while a polling chain runs; set by the first successful upload of the current card and
	 * cleared by getNextCardInfo when no cards remain.
	 */
	private boolean started = false;

	/**
	 * Last uuid requested from the server, used by the retry button of the timeout dialog.
	 */
	private String gettingInfo = null;

	private int tryTimes = 0;

	/**
	 * Spinner shown while a send is in progress; closed by the reply handler or parseErr.
	 */
	ProgressDialog pd;

	Handler handler;



	@Override
	protected void onCreate(Bundle savedInstanceState)
 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_result);
		// bSP supplies the x and y values in login and stores the session fields in saveLogin.
		bSP = new BaseSP(ctrler);
		// Views are bound before initOcrData, because the OCR callbacks it starts write to them.
		initView();

		initOcrData();

		trim = null;
		data = getIntent();
		// An empty path leaves the image view unchanged.
		if (data.hasExtra("result_trimed_image"))
		{
			trim = data.getStringExtra("result_trimed_image");
			if (!TextUtils.isEmpty(trim))
			{
				imageView.setImageBitmap(BitmapFactory.decodeFile(trim));
			}
		}

		// This default text has no N, FN or ORG line, so both name and company stay empty.
		vcf = "No vcf return.";
		if (data.hasExtra("result_vcf"))
		{
			vcf = data.getStringExtra("result_vcf");
		}

		// Takes the name from the N line, or from FN when N is absent, and the company from ORG up
		// to its first ';'. Scanning stops at ORG, so a name line after it is not read. For
		// "ORG;WORK;CHARSET=utf-8:Acme;Sales" the company is "Acme". An ORG line without ';' keeps
		// its whole value as the company.
		String[] s = vcf.split("\n");
		String com = "";
		String name = "";
		for (int i = 0; i < s.length; i++)
		{
			if (s[i].toString().startsWith("N;CHARSET=utf-8:"))
			{
				name = s[i].replace("N;CHARSET=utf-8:", "").replace(";", "");
			}
			else if (name.length() == 0
					&& s[i].toString().startsWith("FN;CHARSET=utf-8:"))
			{
				name = s[i].replace("FN;CHARSET=utf-8:", "").replace(";", "");
			}
			if (s[i].toString().startsWith("ORG;WORK;CHARSET=utf-8:"))
			{
				com = s[i].replace("ORG;WORK;CHARSET=utf-8:", "");
				com = com.split(";", -1)[0];
				break;

			}
		}

		tvcom.setText(com + "  " + name);
		// Fallback card built from the vCard; it is sent only while no OCR card has been put into
		// currentCardData.
		final CardData vcfCard = new CardData();
		vcfCard.cname = com;
		vcfCard.name = name;


		vcf = vcf;
		trim = trim;
		custButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showmProgressDialog();
				// tag records which button started the send, so a send repeated after login uses
				// the same kind: 0 for "cust", 1 for "gr_cust".
				tag = 0;
				if (currentCardData == null)
				{
					currentCardData = vcfCard;
				}
				ctrler.doAction("action.doVCF",
							ctrler.sp.getString("sid", ""),
							ctrler.sp.getString("ssn", ""),
							ctrler.sp.getString("ccn", ""),
							"cust",
							JsonHelper.convertObjToJson(currentCardData),
						"newjson");
			}
		});
		grcu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showmProgressDialog();
				tag = 1;
				if (currentCardData == null)
				{
					currentCardData = vcfCard;
				}
				ctrler.doAction("action.doVCF",
					ctrler.sp.getString("sid", ""),
						ctrler.sp.getString("ssn", ""),
						ctrler.sp.getString("ccn", ""),
				"gr_cust", JsonHelper.convertObjToJson(currentCardData),
						"newjson");
			}
		});

		// Replies to controller actions are handled here when they arrive as JSONObject message
		// objects.
		ctrler.handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// The class is matched by simple name; messages with any other object are ignored.
				if (msg.obj != null
						&& msg.obj.getClass().getSimpleName()
								.equals("JSONObject"))
				{
					JSONObject result = (JSONObject) msg.obj;
					Log.i("##debug", result.toString());
					String ok = null;
					try
					{
						// "0" closes the spinner and shows errmsg; any value other than "0" or "1"
						// goes to parseErr. A missing "ok" throws, and parseErr is then tried with
						// errmsg; if errmsg is also missing, only the stack trace is printed.
						ok = result.getString("ok");
						if (ok.equals("0"))
						{
							pd.cancel();
							Toast.makeText(ShowResultActivity.this,
									result.getString("errmsg"), Toast.LENGTH_LONG)
									.show();
						}
						else if (!ok.equals("1"))
						{
							parseErr(result.getString("errmsg"));
						}
					}
					catch (JSONException e)
					{
						try
						{
							parseErr(result.getString("errmsg"));
						}
						catch (JSONException e2)
						{
							e2.printStackTrace();
						}
					}
					// ok stays null when "ok" was missing, so this block is skipped.
					if ("1".equals(ok))
					{
						String cu_id;
						try
						{
							cu_id = result.getString("cu_id");
							pd.cancel();
							// handleNextCard drops the sent card from cardMap and returns another
							// waiting uuid, which is then shown.
							final String uuid = handleNextCard(currentCardData.carduuid);

							if (uuid != null)
							{
								updateCardStatusSuccess(uuid);
							}
							else
							{
								// With no waiting card but one still being polled, its image and
								// spinner are shown and currentCardData is cleared so getCardInfo
								// displays that card when its data arrives. Only when nothing is
								// pending does the activity finish.
								if (currentUpload != null)
								{
									updateCardStatusStart(currentUpload);
									currentCardData = null;
								}
								else
								{
									data.putExtra("cu_id", cu_id);
									setResult(103, data);
									finish();

								}


							}
						}
						catch (JSONException e)
						{
							// no cu_id in the reply: store the login data and send the card again
							saveLogin(result);
							// The resend repeats the button's action with the session values just
							// stored.
							if (tag == 0)
							{
								ctrler.doAction(
										"action.doVCF",
										ctrler.sp.getString("sid", ""),
										ctrler.sp.getString("ssn", ""),
										ctrler.sp.getString("ccn", ""),
										"cust",
										JsonHelper
												.convertObjToJson(currentCardData),
										"newjson");
							}
							else if (tag == 1)
							{

								ctrler.doAction(
										"action.doVCF",
										ctrler.sp.getString("sid", ""),
										ctrler.sp.getString("ssn", ""),
										ctrler.sp.getString("ccn", ""),
										"gr_cust",
										JsonHelper
												.convertObjToJson(currentCardData),
										"newjson");
							}

						}
					}
				}
			}
		};
	}

	@Override
	protected void onStart()
		{
			super.onStart();
		}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initView()
		{
		mCardProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressText = (TextView) findViewById(R.id.progress_status);
		imageView = (ImageView) findViewById(R.id.imageView1);
		tvcom = (TextView) findViewById(R.id.show_result_comandname);
		custButton = (Button) findViewById(R.id.cust);
		grcu = (Button) findViewById(R.id.gr_cust);
		}

	private ImageView imageView;

	private ProgressDialog mProgress;

	private Button custButton;

	private TextView tvcom;

	private Button grcu;

	Intent data;

	String vcf;

	String trim;

	int tag;

	BaseSP bSP;

	public void showmProgressDialog()
		{
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在添加客户...");
		pd.show();
	}

	public void parseErr(String err)
		{
		// Only this exact message starts a login; the next reply with ok "1" but no cu_id is then
		// saved by saveLogin and the send is repeated. Any other message finishes the activity
		// with result 103, cu_id "cxsm" and the message under "err".
		if (err.equals("内部错误，编号:M00001，NO LOGIN未登录"))
		{
			// 登录
			login();
		}
		else
		{
			pd.cancel();
			data.putExtra("cu_id", "cxsm");
			data.putExtra(
					"err",
					err);
			setResult(103, data);
			finish();
		}

	}

	/**
	 * 登录
	 */
	public void login() {
		// The stored x and y values, 0 when absent, are appended to the phone info as query
		// parameters.
		String phoneInfo = PhoneInfo.getPhoneInfo(this) + "&x="
				+ bSP.sp.getInt("x", 0) + "&y=" + bSP.sp.getInt("y", 0);
		ctrler.doAction("login.c.action.doLogin",
				ctrler.sp.getString("user", ""),
				ctrler.sp.getString("com", ""),
				ctrler.sp.getString("pass", ""), phoneInfo);
	}

	public void saveLogin(JSONObject result)
		{
		// islogin is set before the fields are read, so it is true even if a field is missing. The
		// fields are stored in order sid, ssn, ccn, part; if ssn is missing, only sid is saved.
		bSP.sp.edit().putBoolean("islogin",
				true).commit();
		try
		{
			bSP.set("sid", result.getString("sid"));
			bSP.set("ssn", result.getString("ssn"));
			bSP.set("ccn", result.getString("ccn"));
			bSP.set(
					"part",
					result.getString("part"));
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		}

	private void startTaskCard()
		{
		if (mIsInit)
		{
			// The listener is registered before OcrActivityCamera is started.
			mServer.setUploadListener(new OcrBackUpload()
			{

				@Override
				public void onBack(int id, String info, String uuid, int type)
				{
					Log.d(TAG, "onBack >>>>>>>>>>>>>>>> " + info);
					switch (type)
					{
						// Type 0 means an upload has begun. A card that starts while none is
						// current becomes the current one, and unless another card is on screen
						// its image is shown with the busy spinner.
						case 0:
						startList.add(uuid);
						if (currentUpload == null)
						{
							firstUpload = uuid;
							currentUpload = uuid;
							if (currentCardData == null)
							{
								updateCardStatusStart(uuid);
							}
						}
							break;
						case 1:
							showToast("上传成功", Toast.LENGTH_SHORT);
						Log.d(TAG, "上传成功 " + uuid + " started : "
								+ started + " cur " + currentUpload);
							upLoadSuccess.add(uuid);
						// Only a card made current while no polling chain runs starts one. Later
						// cards are reached through getNextCardInfo once the current one is done.
						if (!started && uuid.equals(currentUpload))
						{
							started = true;
							handleGetCardInfoMessage(uuid, DELAY_TIME);
						}
							break;
						// Type 2 means the upload failed.
						case 2:
							if (uploadTimes <= 5)
							{
								uploadTimes++;
								mServer.uploadImage(uuid);
							}
							else
							{
								uploadTimes = 0;
								upLoadFails.add(uuid);
								showToast("上传失败，等待网络通畅时再重新上传",
										Toast.LENGTH_SHORT);
							}
							break;
						default:
							break;
					}
				}
			});
			Intent intent = new Intent(ShowResultActivity.this,
					OcrActivityCamera.class);
			startActivity(intent);
		}
		else
		{
			showToast("还未验证账户，请验证账户再获取数据",
					Toast.LENGTH_SHORT);
		}
	}

	private void initOcrData()
		{
		// The save path is set either way; an authorized server goes straight to startTaskCard,
		// otherwise authenticateAccount calls it from its callback on success.
		mServer = OcrServer.getServer(getApplication());
		mIsInit = mServer.isAuth();
		setSavePath();
		if (mIsInit)
		{
			Log.d(TAG, "已经验证！");
			startTaskCard();
		}
		else
		{
			Log.d(TAG, "未验证！");
			authenticateAccount(pname);
		}
		}

	private void authenticateAccount(String name)
		{
		if (!mIsInit)
		{
			mServer.auth(pkey, psign, name, new OcrBackAuth()
			{

				@Override
				public void onBack(int id, String info)
				{
					if (id == 0)
					{
						// Even with id 0 the authorization is read again; if it is still false,
						// the failure is only logged.
						mIsInit = mServer.isAuth();
						if (mIsInit)
						{
							Log.d(TAG, "已经验证！");
							startTaskCard();
						}
						else
						{
							Log.d(TAG, "未验证！");
						}
					}
					else
					{
						showToast(info, Toast.LENGTH_LONG);
					}
				}
			});
		}
		else
		{
			showToast("已经验证过了，不能重复验证!",
					Toast.LENGTH_SHORT);
		}
		}

	private void showProgress()
		{
		// One dialog is created and reused. Both send buttons stay disabled until
		// updateCardStatusSuccess enables them.
		if (mProgress == null)
		{
			mProgress = new ProgressDialog(this);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("名片解析中....");
			mProgress.show();
		}
		else
		{
			if (!mProgress.isShowing())
			{
				mProgress.show();
			}
		}
		custButton.setEnabled(false);
		grcu.setEnabled(false);
		}

	private void showToast(String info, int duration)
		{
		Toast.makeText(getApplicationContext(), info, duration).show();
		Log.d(TAG, ">>>> " + info);
		}

	/**
	 * Receives the delayed messages posted by handleGetCardInfoMessage, each carrying a card uuid
	 * as msg.obj.
	 */
	private Handler mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
			if (tryTimes > MAX_TRY_TIMES)
				{
				tryTimes = 0;
				showGetCardInfoErrorDialog();
			}
			else
				{
				getCardInfo(msg.obj.toString());
				}
				super.handleMessage(msg);
			}
	};

	/**
	 * A card with a name is stored in cardMap and shown if nothing is displayed; a card with no
	 * name is dropped. In both cases the next card is requested at once. An empty result or a
	 * nonzero id counts one failed try and polls again after SECOND_DELAY_TIME.
	 */
	private synchronized void getCardInfo(final String uuid)
	{
		gettingInfo = uuid;
		mServer.getDataWithUUID(new String[] { uuid }, new OcrBackCards()
		{

			@Override
			public void onBack(int id, String info, OcrCard[] cards)
			{
				if (id == 0)
				{
					if (cards.length > 0)
					{
						showToast("获取数据成功！", Toast.LENGTH_SHORT);
						final OcrCard card = cards[0];
						Log.d(TAG, ">info> " + info);
						Log.d(TAG, ">address> " + card.address);
						Log.d(TAG, ">audit> " + card.audit);
						Log.d(TAG, ">carduuid> " + card.carduuid);
					Log.d(TAG, ">cname> " + card.cname);
					Log.d(TAG, ">createtime> " + card.createtime);
						Log.d(TAG, ">duty> " + card.duty);
						Log.d(TAG, ">email> " + card.email);
						Log.d(TAG, ">fax> " + card.fax);
						Log.d(TAG, ">fields> " + card.fields);
						Log.d(TAG, ">flag> " + card.flag);
						Log.d(TAG, ">logo> " + card.logo);
					Log.d(TAG, ">mobile1> " + card.mobile1);
						Log.d(TAG, ">mobilie2> " + card.mobile2);
						Log.d(TAG, ">name> " + card.name);
						Log.d(TAG, ">tel1> " + card.tel1);
						Log.d(TAG, ">tel2> " + card.tel2);
						Log.d(TAG, ">updatetime> " + card.updatetime);
						Log.d(TAG, ">wesite> " + card.website);
					if (card.name == null || card.name.length() == 0)
						{
						showToast("姓名设别失败！", Toast.LENGTH_SHORT);
						getNextCardInfo(uuid);

					}
					else
						{
						if (card.cname == null || card.cname.length() == 0)
							{
							// A card with name "Li" and no company is displayed as "Li  Li".
							card.cname = card.name;
						}
						cardMap.put(uuid, card);
						getNextCardInfo(uuid);
						//获取信息后 更新UI
						if (currentCardData == null)
						{
							updateCardStatusSuccess(uuid);
						}

					}
				}
					else
					{
						showToast("获取的数据成功，但为空",
								Toast.LENGTH_SHORT);
						tryTimes++;
						handleGetCardInfoMessage(uuid, SECOND_DELAY_TIME);
					}
				}
				else
					{
					showToast("获取数据失败！错误信息是" + info, Toast.LENGTH_SHORT);
					tryTimes++;
					handleGetCardInfoMessage(uuid, SECOND_DELAY_TIME);
				}

			}
		});
	}

	private void setSavePath()
		{
		mServer.setSdcardPath("contactCard");
		String sdcard = null;
		// When storage is not mounted, sdcard stays null and the toast shows "null/contactCard".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			sdcard = Environment.getExternalStorageDirectory().toString();
		}
		showToast("设置名片保存路径为：" + sdcard + "/contactCard",
				Toast.LENGTH_SHORT);
		}

	private void handleGetCardInfoMessage(String uuid, long delayTime)
		{
		Message msg = new Message();
		msg.obj = uuid;
		// The uuid travels as msg.obj and is read back with toString in mHandler.
		mHandler.sendMessageDelayed(msg, delayTime);
		}

	private void updateCardStatusStart(final String uuid)
		{
			// The name line is blanked and sending blocked while the card is still being
			// recognized.
			tvcom.setText("  ");

		custButton.setEnabled(false);
		grcu.setEnabled(false);

		OcrServer.getServer(getApplication()).getCardImage(uuid,
				new OcrBackPicture()
				{
					@Override
					public void onBack(final File file)
					{
					// The image arrives in a callback, so the views are updated through
					// runOnUiThread; the spinner appears only once the image file is available.
					runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
							if (file != null)
									{
										Toast.makeText(
												ShowResultActivity.this,
												"获取名片原图成功",
										Toast.LENGTH_SHORT).show();
								imageView.setImageBitmap(BitmapFactory
												.decodeFile(file.getPath()));
								showProgress();
							}
							else
									{
								Toast.makeText(ShowResultActivity.this,
										"获取名片原图失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				});

	}

	private void updateCardPic(final String uuid)
	{
		OcrServer.getServer(getApplication()).getCardImage(uuid,
				new OcrBackPicture()
				{
					@Override
					public void onBack(final File file)
					{
					runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
							if (file != null)
								{
									Toast.makeText(ShowResultActivity.this,
											"获取名片原图成功",
										Toast.LENGTH_SHORT).show();
								imageView.setImageBitmap(BitmapFactory
											.decodeFile(file.getPath()));
							}
							else
									{
								Toast.makeText(ShowResultActivity.this,
										"获取名片原图失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
	}

	/**
	 * The uuid must be present in cardMap, because the card is read from it without a null check.
	 * Setting currentCardData makes later recognized cards wait in cardMap instead of replacing
	 * the display.
	 */
	private void updateCardStatusSuccess(final String uuid)
		{
					//获取图片
		updateCardPic(uuid);

		custButton.setEnabled(true);
		grcu.setEnabled(true);

					//设置名字和公司
		OcrCard card = cardMap.get(uuid);
					tvcom.setText(card.cname + "  " + card.name);

					currentCardData = getCardData(card);

					if (mProgress != null && mProgress.isShowing())
						{
							mProgress.dismiss();
						}

				}

	private CardData currentCardData;
	/**
	 * Copies the fields sent with the card; audit, flag, fields, createtime and updatetime are not
	 * copied.
	 */
	private CardData getCardData(OcrCard c)
		{

		CardData resultCard = new CardData();
		CardData data = new CardData();
		data.address = c.address;
		data.carduuid = c.carduuid;
		data.cname = c.cname;
		data.duty = c.duty;
		data.email = c.email;
		data.fax = c.fax;
		data.logo = c.logo;
		data.mobile1 = c.mobile1;
		data.mobile2 = c.mobile2;
		data.name = c.name;
		data.tel1 = c.tel1;
		data.tel2 = c.tel2;
		data.website = c.website;
		return data;
		}

	private void getNextCardInfo(String uuid)
		{
		Log.d(TAG, "<<<<getNextCardInfo<<<<<<< " + uuid);
		// The finished card is removed from both lists, then already uploaded cards are preferred
		// over ones still uploading. With startList [A, B, C] and upLoadSuccess [A, C], finishing
		// A polls C next even though B started earlier. The chosen card is polled at once, with no
		// delay.
		upLoadSuccess.remove(uuid);
		startList.remove(uuid);
		if (!upLoadSuccess.isEmpty())
		{
			currentUpload = upLoadSuccess.get(0);
			getCardInfo(currentUpload);
		}
		else if (!startList.isEmpty())
			{
			currentUpload = startList.get(0);
			getCardInfo(currentUpload);
		}
		else
			{
			currentUpload = null;
			started = false;
			Log.d(TAG, "<<<<getNextCardInfo<<<over<<<<--- " + uuid);

		}
	}

	private void showGetCardInfoErrorDialog() {
		// The retry button polls gettingInfo again after DELAY_TIME and shows the spinner; "取消"
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("超时！").setMessage("获取数据超时！");
		builder.setNegativeButton("重新获取", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
				{
					handleGetCardInfoMessage(gettingInfo, DELAY_TIME);
					showProgress();
					}
			});
		builder.setPositiveButton("取消", null);
		builder.create().show();
	}

	private String handleNextCard(String uuid)
		{
		// Returns the first key in HashMap iteration order, which does not follow upload order, or
		// null when no cards are left.
		String result = null;
		cardMap.remove(uuid);
		if (cardMap != null)
			{
				Iterator<String> iterator = cardMap.keySet().iterator();
				while (iterator.hasNext())
					{
					String temp = iterator.next();
					result = temp;
					break;
				}
			}
			return result;

	}

}
