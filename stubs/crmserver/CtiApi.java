/* Part of the stand-in CRM backend (see CrmServer): the telephony area's endpoints. */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

/**
 * /inf/cti.xt by cmd, each with a session (StartApi): cti_core_data (the caller-ID database: its option and file, the ids deleted
 * since the phone's stamp and the new stamp), CHECKTEL, MESSAGE (kind 1 calls, kind 2 SMS, kind 1
 * with switch events) and CALLRECORD (a recording with its call). The core-data file is served by
 * /system/mpinf_down.xt?&lt;md&gt;.gz from the "mpinf_down" files that the quick-capture and
 * customer areas fill too, so whichever area's route is installed serves every area's file.
 */
public final class CtiApi {

    /** One caller-ID row: a phone number of a customer's contact. */
    static final class Entry {
        int ctiId, cuId, conId;
        String tel, cuName, name, appellation, type, department, preside;
        int stamp;
        boolean deleted;

        Entry(int ctiId, int cuId, int conId, String tel, String cuName, String name, String appellation,
              String type, String department, String preside) {
            this.ctiId = ctiId; this.cuId = cuId; this.conId = conId; this.tel = tel; this.cuName = cuName;
            this.name = name; this.appellation = appellation; this.type = type; this.department = department;
            this.preside = preside;
        }
    }

    /** What the area holds. */
    public static final class Data {
        final List<Entry> entries = new ArrayList<Entry>();
        int stamp = 1;
        /** MESSAGE uploads: kind -> the records received. */
        public final Map<String, JSONArray> messages = new ConcurrentHashMap<String, JSONArray>();
        /** CALLRECORD uploads: the fields of each call and its file's length. */
        public final JSONArray recordings = new JSONArray();
        final Map<String, byte[]> recordingFiles = new ConcurrentHashMap<String, byte[]>();

        Data() {
            entries.add(new Entry(1, 101, 1001, "13912345678", "上海明远贸易有限公司", "王建国", "先生", "重点客户", "采购部", "经理"));
            entries.add(new Entry(2, 101, 1002, "13987654321", "上海明远贸易有限公司", "李芳", "女士", "重点客户", "财务部", "会计"));
            entries.add(new Entry(3, 102, 1003, "02161234567", "杭州青禾科技", "赵磊", "先生", "普通客户", "技术部", "总监"));
            for (Entry e : entries) e.stamp = stamp;
        }

        synchronized Entry add(int cuId, int conId, String tel, String cuName, String name) {
            stamp++;
            Entry e = new Entry(entries.size() + 1, cuId, conId, tel, cuName, name, "", "普通客户", "", "");
            e.stamp = stamp;
            entries.add(e);
            return e;
        }

        synchronized void delete(int ctiId) {
            stamp++;
            for (Entry e : entries) {
                if (e.ctiId == ctiId) {
                    e.deleted = true;
                    e.stamp = stamp;
                }
            }
        }
    }

    public static Data data(CrmServer s) {
        return s.state("telephony", Data::new);
    }

    /** The files /system/mpinf_down.xt serves, by name (md + ".gz"), shared with the other areas. */
    static Map<String, byte[]> downFiles(CrmServer s) {
        return s.state("mpinf_down", ConcurrentHashMap::new);
    }

    static void install(CrmServer s) {
        String path = "/inf/cti.xt";
        s.cmd(path, "cti_core_data", r -> StartApi.session(s, r) == null ? StartApi.loginErr() : coreData(s, r));
        s.cmd(path, "CHECKTEL", r -> {
            if (StartApi.session(s, r) == null) return StartApi.loginErr();
            String tel = r.param("tel", "");
            for (Entry e : data(s).entries) {
                if (!e.deleted && e.tel.equals(tel)) {
                    return new JSONObject().put("ok", "1").put("cu_name", e.cuName).put("name", e.name);
                }
            }
            return new JSONObject().put("ok", "0").put("errmsg", "号码不存在");
        });
        s.cmd(path, "MESSAGE", r -> {
            if (StartApi.session(s, r) == null) return StartApi.loginErr();
            JSONArray got = new JSONArray(r.param("data", "[]"));
            String kind = r.param("kind", "1");
            Data d = data(s);
            synchronized (d) {
                JSONArray all = d.messages.computeIfAbsent(kind, k -> new JSONArray());
                for (int i = 0; i < got.length(); i++) all.put(got.get(i));
            }
            return new JSONObject().put("ok", "1").put("count", got.length());
        });
        s.cmd(path, "CALLRECORD", r -> {
            if (StartApi.session(s, r) == null) return StartApi.loginErr();
            byte[] file = r.files.get("file");
            if (file == null) return new JSONObject().put("ok", "0").put("errmsg", "没有录音文件");
            Data d = data(s);
            String name = r.param("file.filename", "record");
            synchronized (d) {
                d.recordings.put(new JSONObject().put("tel", r.param("tel", "")).put("calltime", r.param("calltime", ""))
                        .put("duration", r.param("duration", "")).put("inout_flag", r.param("inout_flag", ""))
                        .put("file", name).put("size", file.length));
                d.recordingFiles.put(name, file);
            }
            return new JSONObject().put("ok", "1");
        });
        s.route("/system/mpinf_down.xt", r -> {
            for (String name : r.params.keySet()) {
                byte[] b = downFiles(s).get(name);
                if (b != null) return b;
            }
            return new byte[0];
        });
    }

    /** The rows changed since lsstamp (all rows without one) as a gz file of '|' separated records. */
    static JSONObject coreData(CrmServer s, CrmServer.Req r) throws Exception {
        Data d = data(s);
        int since = 0;
        try {
            since = Integer.parseInt(r.param("lsstamp", "0"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        StringBuilder file = new StringBuilder();
        StringBuilder del = new StringBuilder();
        synchronized (d) {
            for (Entry e : d.entries) {
                if (e.stamp <= since) continue;
                if (e.deleted) {
                    if (since > 0) del.append(del.length() > 0 ? "," : "").append(e.ctiId);
                    continue;
                }
                file.append(Integer.toHexString(e.ctiId)).append('|').append(Integer.toHexString(e.cuId)).append('|')
                        .append(Integer.toHexString(e.conId)).append('|').append(hexTel(e.tel)).append('|')
                        .append(e.cuName).append('|').append(e.name).append('|').append(e.appellation).append('|')
                        .append(e.type).append('|').append(e.department).append('|').append(e.preside).append("\r\n");
            }
        }
        JSONObject fileInfo = new JSONObject().put("md", "").put("size", "0");
        if (file.length() > 0) {
            byte[] raw = file.toString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(raw);
            }
            String md = md5(raw);
            downFiles(s).put(md + ".gz", bo.toByteArray());
            fileInfo.put("md", md).put("size", "" + bo.size());
        }
        return new JSONObject().put("ok", "1")
                .put("option", new JSONObject().put("core_data_type", "FILE").put("del_ids_type", "JSON"))
                .put("core_data_file", fileInfo)
                .put("del_ids", new JSONObject().put("cti", del.toString()))
                .put("new_stamp", "" + d.stamp);
    }

    /** The key the phone looks a number up by: its last 7 digits as 6 hex digits. */
    static String hexTel(String tel) {
        String n = tel.substring(tel.length() - 7);
        return Integer.toHexString(Integer.parseInt(n) + 0x1000000).substring(1);
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
