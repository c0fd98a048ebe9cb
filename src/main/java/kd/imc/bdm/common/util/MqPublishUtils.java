/*
 * Publishes one message to a named queue in a region, opening a new publisher for each call.
 */
package kd.imc.bdm.common.util;

import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 消息队列发布
 */
public class MqPublishUtils {

    private MqPublishUtils() {
    }

    public static void publish(String region, String queue, String message) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher(region, queue);
        try {
            publisher.publish(message);
        } finally {
            publisher.close();
        }
    }
}
