/*
 * Drives business-card capture and recognition. A start command carrying action 1000 is handled on
 * a background thread, which authenticates with the OCR server if needed, registers an upload
 * listener and opens the camera activity. Each uploaded card is tracked in mCardList and mirrored
 * as a row in the card content provider, and its status changes as upload and recognition
 * callbacks arrive. After a successful upload, delayed messages on a second background thread poll
 * the server for recognised data one card at a time, with mIsInProcess as the guard. Each result
 * rewrites the card's stored row.
 */
package com.pelsazo.zzb.vcard;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import cn.calbetor.uploadSdk.OcrActivityCamera;
import cn.calbetor.uploadSdk.OcrBackAuth;
import cn.calbetor.uploadSdk.OcrBackCards;
import cn.calbetor.uploadSdk.OcrBackPicture;
import cn.calbetor.uploadSdk.OcrBackUpload;
import cn.calbetor.uploadSdk.OcrCard;
import cn.calbetor.uploadSdk.OcrServer;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class BusinessCardService extends Service {

    private static final String TAG = "##debug";

    /**
     * Passed to mServer.auth in authenticateAccount; pname is the four-letter text "null", not a
     * null reference.
     */
    public static final String pkey = "YOUR_OCR_PKEY";
    public static final String pname = "null";
    public static final String psign = "YOUR_OCR_PSIGN";

    /**
     * Value of the "service_action" extra that ServiceHandler acts on. Any other value is ignored,
     * including -1 for a missing extra and 0 when onStartCommand gets a null intent.
     */
    public static final int ACTION_TAKE_CARD = 1000;

    private Looper mServiceLooper;
    private Looper mCardLooper;
    private ServiceHandler mServiceHandler;
    private CardHandler mCardHandler;
    private UIHandler mUIHandler;

    private OcrServer mServer;
    private boolean mIsInit;
    /**
     * One counter shared by all cards, reset only after giving up. It re-uploads while the count
     * is 0 through 5, so there are six retries; the seventh failure sets status 1.
     */
    private int mUploadTimes = 0;

    /**
     * Cards still being followed. newCard adds them, and they leave when their status becomes 1,
     * 3, 5, 8 or 9. The synchronized methods read and change the list.
     */
    private ArrayList<CardData> mCardList = new ArrayList<>();
    /**
     * True while a getDataWithUUID request is outstanding. CardHandler drops card-info messages
     * that arrive meanwhile.
     */
    private boolean mIsInProcess = false;
    /**
     * Wait before the first poll after an upload succeeds; SECOND_DELAY_TIME is the gap between
     * later polls.
     */
    private static final long DELAY_TIME = 5 * 1000L;
    private static final long SECOND_DELAY_TIME = 2 * 1000L;
    /**
     * Queues asynchronous delete and insert calls on the business-card URI; query results are just
     * passed to the base class.
     */
    private AsyncQueryService mService = new AsyncQueryService(this) {

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        // Start commands are handled on this background looper instead of the main thread.
        HandlerThread thread = new HandlerThread("businesscardservice", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        // Created in onCreate, which runs on the main thread, so this handler is bound to the main
        // looper and showToast can be called from any thread.
        mUIHandler = new UIHandler();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, ">>>> onStartCommand >>>");
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        if (intent != null)
            msg.what = intent.getIntExtra("service_action", -1);
        mServiceHandler.sendMessage(msg);
        // If the process is killed, the service is not restarted until a new start command
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
        // The card looper exists only after the first poll was scheduled.
        if (mCardLooper != null)
            mCardLooper.quit();
        super.onDestroy();
    }

    private void handleTaskCardAction() {
        initOcrData();
    }

    private void initOcrData() {
        mServer = OcrServer.getServer(getApplication());
        mIsInit = mServer.isAuth(); // if is auth
        // The image folder is set before the auth check, so both branches below use it.
        setSavePath(); // set image cache path

        if (Boolean.valueOf(mIsInit)) {
            Log.i(TAG, "已经验证！");
            startTaskCard();
        } else {
            Log.i(TAG, "未验证！");
            authenticateAccount(pname);
        }
    }

    /**
     * 执行任务。
     * 监听上传结果，并开启名片拍摄。
     */
    private void startTaskCard() {
        if (mIsInit) {
            // Status 0 registers a new card, 1 marks it uploaded (status 2) and schedules polling,
            // and 2 retries the upload.
            mServer.setUploadListener(new OcrBackUpload() {

                @Override
                public void onBack(int code, String errInfo, String cardUuid, int status) {
                    Log.i(TAG, "onBack >>>>>>>>>>>>>>>> " + errInfo);
                    switch (status) {
                        case 0:
                            newCard(cardUuid);
                            break;

                        case 1:
                            updateCard(cardUuid, 2);
                            break;
                        case 2:
                            if (mUploadTimes <= 5) {
                                mUploadTimes++;
                                mServer.uploadImage(cardUuid);
                            } else {
                                mUploadTimes = 0;
                                updateCard(cardUuid, 1);
                                showToast("上传失败，等待网络通畅时再重新上传", Toast.LENGTH_SHORT);
                            }
                            break;
                    }
                }
            });

            Intent takeorcpicture_intent = new Intent(this,
                    OcrActivityCamera.class);    //执行拍摄并发送到服务器。
            // Starting an activity from a service context needs NEW_TASK.
            takeorcpicture_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(takeorcpicture_intent);
        } else {
            showToast("验证未成功，请重试！", Toast.LENGTH_SHORT);
        }
    }

    private void authenticateAccount(String pname) {
        if (!mIsInit) {
            // On status 0, isAuth is read again and the camera opens only if it now reports true;
            // any other status shows the server's message.
            mServer.auth(pkey, psign, pname, new OcrBackAuth() {

                @Override
                public void onBack(int status, String msg) {
                    if (status == 0) {
                        mIsInit = mServer.isAuth(); // if is auth
                        if (Boolean.valueOf(mIsInit)) {
                            Log.i(TAG, "已经验证！");
                            startTaskCard();
                        } else {
                            showToast("验证未成功，请重试！", Toast.LENGTH_LONG);
                        }
                    } else {
                        Log.i(TAG, status + "  errInfo  " + msg);
                        showToast(msg, Toast.LENGTH_LONG);
                    }
                }
            });
        }

    }

    private void setSavePath() {
        mServer.setSdcardPath("contactCard"); // 存放图片的成功的文件夹
        boolean sdcardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sdcard是否挂载
        if (sdcardExit) {
            Environment.getExternalStorageDirectory().toString(); // 获取跟目录
        }
    }

    private void showToast(String text, int type) {
        Message msg = mUIHandler.obtainMessage();
        msg.obj = text;
        mUIHandler.sendMessage(msg);
        Log.i(TAG, ">>>>>>> " + text);
    }


    /**
     * 启动 businesscardservice
     */
    public synchronized static void startService(Context context, int action) {
        Log.i(TAG, ">>>> start service >>>");
        Intent taskIntent = new Intent();
        taskIntent.putExtra("service_action", action);
        taskIntent.setClass(context, BusinessCardService.class);
        context.startService(taskIntent);
    }

    /*
    * 更新名片信息
    */
    private synchronized void updateCard(String uuid) {
        CardData card = getCard(uuid);
        ContentValues cv = getContentValues(card);
        mService.startDelete(mService.getNextToken(), null, BaseContentProvider.BUSINESSCARD_URI, "carduuid=?", new String[]{card.carduuid});
        mService.startInsert(mService.getNextToken(), null, BaseContentProvider.BUSINESSCARD_URI, cv);

        if (card.status == 9) {
            mCardList.remove(card);
        }
    }

    private ContentValues getContentValues(CardData card) {
        ContentValues cv = new ContentValues();
        cv.put("address", card.address);
        cv.put("audit", card.audit);
        cv.put("carduuid", card.carduuid);
        cv.put("cname", card.cname);
        cv.put("createtime", card.createtime);
        cv.put("cuid", card.cuid);
        cv.put("duty", card.duty);
        cv.put("email", card.email);
        cv.put("fax", card.fax);
        cv.put("fields", card.fields);
        cv.put("flag", card.flag);
        cv.put("logo", card.logo);
        cv.put("mobile1", card.mobile1);
        cv.put("mobile2", card.mobile2);
        cv.put("name", card.name);
        cv.put("status", card.status);
        cv.put("tel1", card.tel1);
        cv.put("tel2", card.tel2);
        cv.put("updatetime", card.updatetime);
        cv.put("website", card.website);
        cv.put("localctime", card.localctime);
        return cv;
    }

    /**
     * Copies the recognised fields and stores the local image path as the logo. An empty or null
     * name gives status 6, which keeps the card eligible in getPreparingUuid. The two texts
     * "模糊或不是名片" in cname or "无法识别" in name give 3. Anything else gives 9. Example: name "" gives 6
     * and the card is polled again.
     */
    private synchronized void updateCard(OcrCard orcCard, File file) {
        CardData card = getCard(orcCard.carduuid);
        if (card == null)
            return;
        card.address = orcCard.address;
        card.audit = orcCard.audit;
        card.carduuid = orcCard.carduuid;
        card.cname = orcCard.cname;
        card.createtime = orcCard.createtime;
        card.duty = orcCard.duty;
        card.email = orcCard.email;
        card.fax = orcCard.fax;
        card.fields = orcCard.fields;
        card.flag = orcCard.flag;
        card.logo = file.getPath();
        card.logo = file.getPath();
        card.mobile1 = orcCard.mobile1;
        card.mobile2 = orcCard.mobile2;
        card.name = orcCard.name;
        card.tel1 = orcCard.tel1;
        card.tel2 = orcCard.tel2;
        card.updatetime = orcCard.updatetime;
        card.website = orcCard.website;

        if (orcCard.name == null || orcCard.name.equals("")) {
            card.status = 6;
        } else if ("模糊或不是名片".equals(card.cname) || "无法识别".equals(card.name)) {
            card.status = 3;
        } else {
            card.status = 9;
        }
        updateCard(card.carduuid);
    }

    /**
     * 更新名片的状态
     */
    private synchronized void updateCard(String uuid, int status) {
        CardData card = getCard(uuid);
        if (card != null) {
            card.status = status;
            updateCard(uuid);
            if (status == 3
                    || status == 5
                    || status == 1
                    || status == 8) {
                mCardList.remove(card);
            }
            if (status == 2) {
                handleGetCardInfoMessage(DELAY_TIME);
            }
        }
    }

    /**
     * Inserts a row with only the uuid, status 0 and local creation time in milliseconds; the
     * other columns are filled later by updateCard.
     */
    private synchronized void newCard(String uuid) {
        CardData card = new CardData();
        card.carduuid = uuid;
        card.status = 0;
        card.localctime = System.currentTimeMillis();
        mCardList.add(card);

        ContentValues cv = new ContentValues();
        cv.put("carduuid", uuid);
        cv.put("status", card.status);
        cv.put("localctime", card.localctime);
        mService.startInsert(mService.getNextToken(), null, BaseContentProvider.BUSINESSCARD_URI, cv);
    }

    /**
     * Returns the first card with this uuid, or null when it is not in the list.
     */
    private synchronized CardData getCard(String uuid) {
        for (CardData card : mCardList) {
            if (card.carduuid.equals(uuid)) {
                return card;
            }
        }
        return null;
    }

    /**
     * When no card waits, clearing mIsInProcess lets a later message poll again. No new message is
     * scheduled here, so polling stops until another card reaches status 2.
     */
    private void startGetCardInfo() {
        String carduuid = getPreparingUuid();
        if (carduuid == null) {
            Log.i(TAG, "--------- 无待解析名片--------");
            mIsInProcess = false;
        } else {
            mServer.getDataWithUUID(new String[]{carduuid}, new MyOcrBackCards(carduuid));
        }
    }

    /**
     * Picks the first card waiting for OCR data, in status 2 or 6. A card with 5 or more retries
     * is returned only when no waiting card has fewer, and one with more than 20 is set to 5.
     */
    private synchronized String getPreparingUuid() {
        String uuid = null;
        String fallback = null;
        Iterator iterator = mCardList.iterator();
        for (; iterator.hasNext(); ) {
            CardData card = (CardData) iterator.next();
            if (card.status == 2
                    || card.status == 6) {
                if (card.retryTimes > 20) {
                    Log.i(TAG, "&&&&& > 10 remove &&&&" + card.carduuid);
                    // Setting status 5 removes the card from mCardList, so the iterator is
                    // abandoned and the scan restarts on the shorter list.
                    updateCard(card.carduuid, 5);
                    return getPreparingUuid();
                } else if (card.retryTimes >= 5) {
                    Log.i(TAG, "&&&&& > 5 &&&&" + card.carduuid);
                    if (fallback == null)
                        fallback = card.carduuid;
                } else {
                    uuid = card.carduuid;
                    break;
                }
            }
        }
        return uuid != null ? uuid : fallback;
    }

    /**
     * Wraps to the first card after the last. Example: with 3 cards, i = 2 gives index 0.
     */
    private String getNextCard(int i) {
        int nextIndex = i + 1;
        if (nextIndex >= mCardList.size()) {
            return mCardList.get(0).carduuid;
        } else {
            return mCardList.get(nextIndex).carduuid;
        }
    }

    /**
     * The card thread is created lazily on the first poll; the message itself is empty, because
     * CardHandler only needs the wake-up.
     */
    private void handleGetCardInfoMessage(long delay) {
        Log.i(TAG, ">>>>> start send get card info message >>>>>>>>");
        if (mCardHandler == null) {
            initCardHandler();
        }
        Message msg = mCardHandler.obtainMessage();
        mCardHandler.sendMessageDelayed(msg, delay);
    }

    private void initCardHandler() {
        HandlerThread thread = new HandlerThread("cardhandler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mCardLooper = thread.getLooper();
        mCardHandler = new CardHandler(mCardLooper);
    }

    /**
     * Handles only ACTION_TAKE_CARD; every other message just goes to the base class.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage >>>> " + msg.what);
            switch (msg.what) {
                case ACTION_TAKE_CARD:
                    handleTaskCardAction();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class CardHandler extends Handler {
        public CardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "<<<< handle get card info message <<<<");
            // A second message while a request is outstanding is dropped, because the callback
            // that clears the flag already schedules the next poll.
            if (!mIsInProcess) {
                mIsInProcess = true;
                startGetCardInfo();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps the requested uuid so that empty and failed replies can still be tied to their card. A
     * reply with cards fetches the first card's image, and updateCard runs when the image arrives.
     * An empty reply adds one to retryTimes: after 5 the card is picked only as a fallback, and at
     * 21 getPreparingUuid sets it to 5. An error sets status 3. Every path schedules another poll
     * after SECOND_DELAY_TIME.
     */
    private class MyOcrBackCards implements OcrBackCards {
        private final String uuid;

        private OcrCard card;

        public MyOcrBackCards(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void onBack(int status, String errInfo, OcrCard[] cards) {
            Log.i(TAG, "<<<< get card onBack <<<<<<<");
            if (status == 0) {
                if (cards.length > 0) {
                    card = cards[0];
                    OcrServer.getServer(getApplication()).getCardImage(card.carduuid, new OcrBackPicture() {
                        @Override
                        public void onBack(File file) {
                            updateCard(card, file);
                        }
                    });
                    handleGetCardInfoMessage(SECOND_DELAY_TIME);
                } else {
                    CardData tracked = getCard(uuid);
                    if (tracked != null)
                        tracked.retryTimes ++;
                    handleGetCardInfoMessage(SECOND_DELAY_TIME);
                }
            } else {
                showToast("获取数据失败！错误信息是" + errInfo, Toast.LENGTH_SHORT);
                updateCard(uuid, 3);
                handleGetCardInfoMessage(SECOND_DELAY_TIME);
            }
            // Cleared after the next poll is scheduled; that poll fires 2 s later and finds the
            // flag clear.
            mIsInProcess = false;
        }
    }

    /**
     * Shows msg.obj as a short toast on the main looper; showToast is the only sender.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    }
}
