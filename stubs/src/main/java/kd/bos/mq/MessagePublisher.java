// Stand-in for the host platform's message queue publisher: messages go to the store journal ("published region/queue ...").
package kd.bos.mq;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.DataStore;

public class MessagePublisher {
    private final String region;
    private final String queue;

    MessagePublisher(String region, String queue) {
        this.region = region;
        this.queue = queue;
    }

    public void publish(Object message) {
        DataStore.note("published " + region + "/" + queue + " " + (message instanceof String ? message : JSON.toJSONString(message)));
    }

    public void close() {
        // nothing held
    }
}
