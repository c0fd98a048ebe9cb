package kd.bos.stub.runner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

class HostRunnerTest {

    @Test
    void matchOriInvSettingScriptRoundsChecksAndSaves() throws Exception {
        String script = new String(Files.readAllBytes(Paths.get("examples/settings-matchoriinv.json")), StandardCharsets.UTF_8);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        new HostRunner(new PrintStream(buf, true, "UTF-8")).run(JSON.parseObject(script, Feature.OrderedField));
        String out = buf.toString("UTF-8");
        assertTrue(out.contains("[step 3] {\"set\":{\"deviation\":12.345}}\n  set deviation = 12.35\n"), out);
        assertTrue(out.contains("notification(error): 百分百不能大于100%"), out);
        assertTrue(out.contains("  set starttime = 0\n  set endtime = 0\n"), out);
        assertTrue(out.contains("operation save failed: 可匹配原蓝票开票时间范围:结束时间不能小于或等于开始时间"), out);
        assertTrue(out.contains("operation save failed: 可匹配原蓝票开票时间范围:月份不能大于36个月"), out);
        assertTrue(out.matches("(?s).*  saved bdm_match_ori_inv_setting id=\\d+ \\{[^\\n]*\"starttime\":1,\"endtime\":12.*"), out);
    }
}
