/*
 * Imports a contact file of CRLF-terminated, pipe-separated records into the contact database,
 * using a producer and a consumer that share a static queue. parseFile runs the reading on the
 * caller's thread: the file is read in 32 KB chunks, split at CRLF, split into ten columns, and
 * each row is put on the queue. A background InsertDataProcess takes rows inside a single
 * transaction, updates or inserts each by cti_id, and reports progress to the Handler with what =
 * 20, where arg1 is a percent, or -1 when finished. The volatile parsingData flag tells the
 * consumer when reading has ended. All state is static, so runs must not overlap. The class also
 * holds standalone byte-transform and character-mapping helpers.
 */
package com.pelsazo.zzb.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.cti.LDTDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseFileUtil {
	private static final String TAG = "ParseFileUtil";

	private static final int BUFFER_LENGTH = 32768;

	private static Handler mHandler = null;
	private static SharedPreferences sp;

	private static Context mContext = null;
	/**
	 * This is the denominator for progress. Zero means it should be counted from the file, and it
	 * is reset to 0 after each run.
	 */
	private static long totalContact = 0;
	private static long done = 0;

	private static LinkedBlockingQueue<String[]> resultDataQueue = new LinkedBlockingQueue<String[]>();

	/**
	 * Set to true before reading starts and to false after it ends; the insert thread polls it.
	 */
	private static volatile boolean parsingData = false;

	/**
	 * Opened by the insert thread and passed to checkIfNeedInsert.
	 */
	static SQLiteDatabase mDb;

	public static long start;

	/**
	 * Negative values are ignored. A preset value skips the line count in initParseEnv for the
	 * next run only.
	 */
	public static void setTotalContact(int total) {
		if (total >= 0) {
			totalContact = total;
		}
	}

	public static void parseFile(String fileNameWithPath, Context context,
			Handler handle, String ls_stamp, String dbNamePath) {

		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mContext = context;
		mHandler = handle;
		// Leaves parsingData false; startInsertProcess then sets it true before any rows are
		// queued.
		initParseEnv(fileNameWithPath);
		start = System.currentTimeMillis();
		try {
			startInsertProcess();
			readByBytes(fileNameWithPath, ls_stamp, handle);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clearing the flag lets the insert thread leave its polling loop and drain what
			// remains. This thread then polls every 500 ms until the queue is empty.
			parsingData = false;
			while (resultDataQueue.size() > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private static void initParseEnv(String fileNameWithPath) {
		if (totalContact == 0) {
			initTotalContact(fileNameWithPath);
		}
		done = 0;
		parsingData = false;

	}

	private static void initTotalContact(String fileNameWithPath) {
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(fileNameWithPath));
			// Skipping to the end counts the line terminators, and +1 counts a last line that has
			// none. For example, "a\nb\nc" gives 2 + 1 = 3.
			reader.skip(Long.MAX_VALUE);
			totalContact = reader.getLineNumber() + 1;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Bytes left over after the last CRLF are moved to the front of the buffer, and the next read
	 * appends after them.
	 */
	public static void readByBytes(String fileName, String ls_stamp,
			Handler handler) {
		BufferedInputStream bis = null;
		try {
			Message star = handler.obtainMessage();
			star.obj = new JSONObject("{\"type\":\"pf\",\"err\":\"\",\"stat\":\"正在做数据处理\",\"jd\":\"\"}");
			star.sendToTarget();
			bis = new BufferedInputStream(new FileInputStream(fileName));
			byte[] buffer = new byte[BUFFER_LENGTH];
			int index = 0;
			while (true) {
				int readLength = bis
						.read(buffer, index, BUFFER_LENGTH - index);

				if (readLength == -1) {
					if (index > 0) {
						putResultDataToQueue(parseOriginalData(ByteBuffer
								.allocate(index).put(buffer, 0, index)));
					}
					break;
				}
				int startPosi = parseByteBuffer(buffer, readLength + index);

				adjustByteBuffer(buffer, startPosi, index + readLength);

				// For example, with 100 bytes in the buffer and the last CRLF at bytes 60 and 61,
				// startPosi is 62, so 38 bytes move to the front and index becomes 38.
				index = index + readLength - startPosi;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private static void startInsertProcess() {
		Log.d(TAG, "startInsertProcess ==========");
		parsingData = true;
		new Thread(new ParseFileUtil().new InsertDataProcess()).start();
	}

	/**
	 * Copies bytes from startPosi up to countRead-1 into the buffer, starting at position 0.
	 */
	private static void adjustByteBuffer(byte[] buffer, int startPosi,
			int countRead) {
		int count = 0;
		for (int index = startPosi; index <= countRead - 1; index++) {
			buffer[count++] = buffer[index];
		}
	}

	/**
	 * Returns the offset just past the last CRLF found, or 0 if there is none. Each record
	 * excludes its CR and LF, and an empty line yields an empty record.
	 */
	private static int parseByteBuffer(byte[] buffer, int readCount) {
		int startFlag = 0;
		for (int i = 0; i < readCount - 1; i++) {
			if (buffer[i] == 0x0D && buffer[i + 1] == 0x0A) {

				String[] pieceData = parseOriginalData(ByteBuffer.allocate(i
						- startFlag).put(buffer, startFlag, i - startFlag));
				putResultDataToQueue(pieceData);
				// ++i steps onto the LF so it is not examined again; the next record starts after
				// it.
				startFlag = ++i + 1;
			}
		}
		return startFlag;
	}

	private static void putResultDataToQueue(String[] result) {
		try {
			// The queue is unbounded, so this does not wait for space.
			resultDataQueue.put(result);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first three columns are hex; for example, "1A" becomes 26. A short line leaves those
	 * columns null, and parseInt then throws NumberFormatException, so the row is skipped. The
	 * owner column comes from the "part" preference.
	 */
	private static synchronized void savePieceData2DB(String[] piecedata) {

		ContentValues values = new ContentValues();

		int ctiID;
		int cuID;
		int conID;
		try {
			ctiID = Integer.parseInt(piecedata[0], 16);
			cuID = Integer.parseInt(piecedata[1], 16);
			conID = Integer.parseInt(piecedata[2], 16);
		} catch (NumberFormatException e) {
			Log.w(TAG, "skip malformed line");
			return;
		}
		values.put("cti_id", ctiID);
		values.put("cu_id", cuID);
		values.put("con_id", conID);
		values.put("tel", piecedata[3]);
		values.put("cu_name", piecedata[4]);
		values.put("name", piecedata[5]);
		values.put("applellation", piecedata[6]);
		values.put("type", piecedata[7]);
		values.put("department", piecedata[8]);
		values.put("preside", piecedata[9]);
		values.put("owner", sp.getString("part", ""));
		updateDataToDB(values, ctiID);
		done++;
		sendParseStatus();
	}

	private static void sendParseStatus() {
		// Progress is reported on every tenth row; for example, done = 250 with totalContact =
		// 1000 sends 25.
		if (done % 10 == 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = 20;
			int percent = (int) ((done / (double) totalContact) * 100);
			msg.arg1 = percent;
			mHandler.sendMessage(msg);
		}
	}

	private static String[] parseOriginalData(ByteBuffer originalBuffer) {
		byte[] array = originalBuffer.array();
		return parseByteArray(array);
	}

	/**
	 * Splitting bytewise on 0x7C works on UTF-8 because multibyte sequences never contain bytes
	 * below 0x80. The text after the last separator always goes to column 9; for example, "a|b|c"
	 * gives [0] = "a", [1] = "b" and [9] = "c", with the other columns left null.
	 */
	private static String[] parseByteArray(byte[] array) {
		String[] columns = new String[10];
		try {
			int length = array.length;
			int start = 0;
			int count = 0;
			for (int j = 0; j < length; j++) {
				if (array[j] == 0x7C) {
					int offset = j - start;
					String data = new String(array, start, offset, "UTF-8");
					columns[count++] = data;
					start = j + 1;
					continue;
				}
			}
			columns[9] = new String(array, start, length - start, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return columns;
	}

	/**
	 * When checkIfNeedInsert returns true, cti_id is removed from the values and the row with that
	 * cti_id is updated; otherwise the values are inserted as a new row.
	 */
	private static void updateDataToDB(ContentValues values, int cti_id) {
		LDTDatabaseHelper DBHelper = LDTDatabaseHelper.getInstance(mContext);
		if (DBHelper.checkIfNeedInsert(cti_id, mDb)) {
			values.remove("cti_id");
			DBHelper.contactUpdate(values, "cti_id", "" + cti_id);
		} else {
			DBHelper.contactsInsert(values);
		}
	}

	private static void byteReverse(byte[] buffer) {
		int count = buffer.length;
		// k is half the length, so the middle byte of an odd-length array stays in place.
		for (int i = 0, j = count - 1, k = count >> 1; i < k; i++, j--) {
			byte tmp = buffer[i];
			buffer[i] = buffer[j];
			buffer[j] = tmp;
		}
	}

	/**
	 * This is an inner class, so it is created with new ParseFileUtil().new, as startInsertProcess
	 * does.
	 */
	public class InsertDataProcess implements Runnable {
		@Override
		public void run() {
			try {
				LDTDatabaseHelper DBHelper = LDTDatabaseHelper
						.getInstance(mContext);
				mDb = DBHelper.getWritableDatabase();
				mDb.beginTransaction();
				// While reading is still in progress, this loop polls without blocking, so take is
				// only called when the queue is not empty.
				while (parsingData) {
					if (resultDataQueue.size() > 0) {
						savePieceData2DB(resultDataQueue.take());
					}
				}
				while (resultDataQueue.size() > 0) {
					savePieceData2DB(resultDataQueue.take());
				}

				// The transaction is marked successful only if the whole queue was drained. An
				// interrupt skips this line, so endTransaction rolls back.
				mDb.setTransactionSuccessful();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mDb.endTransaction();
				long end = System.currentTimeMillis();

				Log.d(TAG, "end to parse file and update db-----[" + (end - start) + "]");
				// The completion message and the counter resets happen whether the run committed
				// or not, so the next parse recounts lines.
				sendDataParseComplete();
				done = 0;
				totalContact = 0;
			}
		}

	}
	// 8-byte key used by st_decode2; set the real value here
	static final byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Works in place and stops at the first zero byte. For each byte it keeps the high nibble and
	 * XORs the low nibble with the low nibble of key[i % 8].
	 */
	public static void st_decode2(byte[] bt) {
		try {
			int i, j;
			for (i = 0; i < bt.length; i++) {
				j = bt[i];
				if (j == 0)
					break;
				bt[i] = (byte) ((j & 0xf0) + (((j ^ key[i % 8])) & 0x0f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works like st_decode2, with the key taken as GBK bytes indexed by i % 8. Zero bytes are
	 * skipped but still advance i. The characters are turned back into bytes through ISO-8859-1
	 * and decoded as GBK. Any exception yields "".
	 */
	public static String st_decode(String s, String key) {
		String lm = "";
		try {
			int i;
			byte j;
			StringBuffer sbu = new StringBuffer();
			byte[] bts = s.getBytes("GBK");
			byte[] keys = key.getBytes("GBK");
			for (i = 0; i < bts.length; i++) {
				j = bts[i];
				// zero bytes are skipped
				if (j == 0)
					continue;
				sbu.append((char) ((j & 0xf0) + (((j ^ keys[i % 8])) & 0x0f)));
			}
			lm = new String(sbu.toString().getBytes("ISO-8859-1"), "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lm;
	}

	/**
	 * Each character up to 'z' is used as an index into map. If that entry is not '|', the
	 * character is replaced by it; all other characters are unchanged.
	 */
	public static String toUpperCase(String str) {
		String map = "||||||||||||||||||||||||||||||||||||||||||||||||0987654321|||||||ZYXWVUTSRQPONMLKJIHGFEDCBA||||||zyxwvutsrqponmlkjihgfedcba";
		char[] m = map.toCharArray();
		char[] chs = str.toCharArray();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i] <= 'z' && m[chs[i]] != '|') {
				chs[i] = m[chs[i]];
			}
		}
		return String.valueOf(chs);
	}

	/**
	 * arg1 = -1 marks completion, which sets it apart from the progress percents sent with the
	 * same what value.
	 */
	private static void sendDataParseComplete() {
		Message msg = mHandler.obtainMessage();
		msg.what = 20;
		msg.arg1 = -1;
		mHandler.sendMessage(msg);

	}
}
