package rxaa.df;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonHttpTest {

    public static class Member {
        public String name = "";
        public long age;
    }

    public static class Team {
        public String title = "";
        public int size;
        public boolean open;
        public ArrayList<Member> members = new ArrayList<>();
        public ArrayList<String> tags = new ArrayList<>();
    }

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        df.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers "METHOD content-type body", gzipped when the client accepts gzip
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
            byte[] body = in.toByteArray();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String txt = ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + ct + " "
                    + new String(body, StandardCharsets.UTF_8);
            byte[] out = txt.getBytes(StandardCharsets.UTF_8);
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(b)) {
                    gz.write(out);
                }
                out = b.toByteArray();
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aClassGoesToJsonAndBack() throws Exception {
        Team t = new Team();
        t.title = "sales";
        t.size = 2;
        t.open = true;
        Member m = new Member();
        m.name = "ann";
        m.age = 30;
        t.members.add(m);
        t.tags.add("east");

        String json = Json.objToJson(t);
        JSONObject o = new JSONObject(json);
        assertEquals("ann", o.getJSONArray("members").getJSONObject(0).getString("name"));

        Team back = Json.jsonToObj(json, new Team());
        assertEquals("sales", back.title);
        assertTrue(back.open);
        assertEquals(30L, back.members.get(0).age);
        assertEquals("east", back.tags.get(0));

        // numbers sent as text are read as numbers; a list is read with its item class
        Team loose = Json.jsonToObj("{\"size\":\"7\",\"members\":[{\"name\":\"bob\",\"age\":\"41\"}]}", new Team());
        assertEquals(7, loose.size);
        assertEquals(41L, loose.members.get(0).age);
        ArrayList<Member> list = Json.jsonToObj("[{\"name\":\"x\"},{\"name\":\"y\"}]", new ArrayList<Member>(), Member.class);
        assertEquals("y", list.get(1).name);

        // what is not JSON leaves the object as it was
        Team same = Json.jsonToObj("not json", new Team());
        assertEquals("", same.title);
        assertEquals(0, Json.jsonToObj(null, new Team()).size);
    }

    @Test
    public void httpExTalksToALoopbackServer() throws Exception {
        Map<String, Object> paras = new LinkedHashMap<>();
        paras.put("name", "a b&c");
        paras.put("n", 3);

        HttpEx get = new HttpEx(base + "/echo?" + HttpEx.urlEncode(paras, "UTF-8")).setAcceptGZIP().get();
        assertEquals(200, get.respCode());
        assertTrue(get.respContent().startsWith("GET name=a+b&c&n=3 "));

        HttpEx form = new HttpEx(base + "/echo").setContentTypeForm();
        form.post(HttpEx.objToForm(paras));
        assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8 name=a+b%26c&n=3", form.respContent());

        HttpEx json = new HttpEx(base + "/echo").setContentTypeJSON();
        json.post(Json.objToJson(paras, false));
        assertTrue(json.respContent().endsWith("{\"name\":\"a b&c\",\"n\":3}"));

        File f = File.createTempFile("upload", ".txt");
        Files.write(f.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        long[] sent = {0};
        HttpEx multi = new HttpEx(base + "/echo");
        multi.postMultipart(form1 -> {
            form1.addPara("gid", "g1");
            form1.addFile("file", f, "up.txt", "text/plain", (done, total) -> {
                sent[0] = done;
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        String body = multi.respContent();
        assertTrue(body, body.contains("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"gid\"\r\n\r\ng1\r\n"));
        assertTrue(body.contains("filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n"));
        assertEquals(f.length(), sent[0]);

        assertEquals(404, new HttpEx(base + "/missing").get().respCode());
    }
}
