// Stand-in for the host platform's custom (HTML) control: the data pushed to it is recorded.
package kd.bos.form.control;

import com.alibaba.fastjson.JSON;

public class CustomControl extends Control {
    public void setData(Object data) {
        record("data = " + JSON.toJSONString(data));
    }
}
