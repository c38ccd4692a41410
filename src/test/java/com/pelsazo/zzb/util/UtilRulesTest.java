package com.pelsazo.zzb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

/**
 * The rules the jobs rest on: the keyed action coding, gzip unpacking of the caller-id data, the
 * pinyin initials of the voice customer search, and the date and amount texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilRulesTest {

    @Test
    public void actionCodingRoundTripsOnlyWithTheSameKey() {
        String params = "cmd=login&user=张三&com=acme&pass=" + MD.getMD5Str("x");
        String coded = MD.decode(params, "A7E276FA", "ENCODE");
        assertNotEquals(params, coded);
        assertEquals(params, MD.decode(coded, "A7E276FA", "DECODE"));
        assertEquals(params, MD.strcode(MD.strcode(params, "k", "ENCODE"), "k", "DECODE"));
        assertNotEquals(params, MD.decode(coded, "OTHERKEY", "DECODE"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD.getMD5Str("abc"));
    }

    @Test
    public void gzipFileUnpacksBesideItself() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "gziptest" + System.nanoTime());
        dir.mkdirs();
        File gz = new File(dir, "abc123.gz");
        OutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
        out.write("13800000000,1,2\n".getBytes("UTF-8"));
        out.close();

        String path = GZIP.doUncompressFile(gz.getPath());

        assertEquals(new File(dir, "abc123").getPath(), path);
        byte[] buf = new byte[64];
        FileInputStream in = new FileInputStream(path);
        int n = in.read(buf);
        in.close();
        assertEquals("13800000000,1,2\n", new String(buf, 0, n, "UTF-8"));
    }

    @Test
    public void pinyinInitialsOfChineseNames() {
        assertEquals("zs", GetPinYin.getPinYinZiTou("张三"));
        assertEquals("wxm", GetPinYin.getPinYinZiTou("王小明"));
        assertEquals("lsab1", GetPinYin.getPinYinZiTou("李四AB 1"));
    }

    @Test
    public void dateAndAmountTexts() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 1, 9, 30, 0);
        assertEquals("星期一", DateUtil.getWeek(c.getTime()));
        assertEquals("2024年01月01日", DateUtil.getDay(c.getTimeInMillis()));
        assertEquals(19, DateUtil.TimeStamp2Date2().length());
        assertEquals("刚刚", BaseUtils.TimeStamp2Date(System.currentTimeMillis()));
        assertEquals("3小时前", BaseUtils.TimeStamp2Date(System.currentTimeMillis() - 3 * 3600 * 1000L - 1000));
        assertEquals("12.5万", BaseUtils.getCnStr("125000"));
        assertEquals("800元", BaseUtils.getCnStr("800"));
        assertEquals("3.00", BaseUtils.getTwopoint("3"));
    }
}
