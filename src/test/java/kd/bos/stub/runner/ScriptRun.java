package kd.bos.stub.runner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;

/** Test support: a clean start, runs an example script through the host runner, checks its output, builds store rows. */
public final class ScriptRun {

    private ScriptRun() {
    }

    /**
     * A clean start: API-log saves queued by earlier tests are done first (they would write to the store and set the
     * once-a-day purge flag), then the store and every cache region are emptied.
     */
    public static void fresh() throws Exception {
        ThreadPoolsHelper.addApiLogThreadPool.submit(() -> { }).get();
        DataStore.clear();
        CacheFactory.getCommonCacheFactory().clear();
    }

    /** Runs examples/name; a script's remote stand-in runs on a free port, its URLs rewritten to it. Returns the output. */
    public static String run(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("examples", name)), StandardCharsets.UTF_8);
        JSONObject remote = JSON.parseObject(text).getJSONObject("remote");
        if (remote != null) {
            RemoteServer.start(0);
            text = text.replace("http://127.0.0.1:" + remote.getIntValue("port"), RemoteServer.baseUrl());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        new HostRunner(new PrintStream(buf, true, "UTF-8")).run(JSON.parseObject(text, Feature.OrderedField));
        return buf.toString("UTF-8");
    }

    public static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " missing in\n" + out);
        }
    }

    /** A row from key, value pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
