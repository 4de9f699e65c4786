package cloudstub.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.ScheduledExecutorPingSender;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in cloud side: one MQTT connection of the cloud or of a stand-in camera to the broker on
 * 127.0.0.1:8883 (Paho, QoS 0, threads that never hold the VM open).
 */
class BrokerClient implements MqttCallback {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** What arrives on the subscribed topics. */
    interface Handler {
        void onMessage(String topic, String body);
    }

    private final ScheduledExecutorService pool;
    private final MqttAsyncClient client;
    private final Handler handler;

    BrokerClient(final String clientId, Handler handler, String... topics) throws MqttException {
        this.handler = handler;
        pool = Executors.newScheduledThreadPool(6, new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, clientId + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        try {
            client = new MqttAsyncClient("tcp://" + MqttSide.HOST + ":" + MqttSide.PORT, clientId,
                    new MemoryPersistence(), new ScheduledExecutorPingSender(pool), pool);
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setKeepAliveInterval(60);
            // The broker (moquette 0.17) drops now and then a connection whose SUBSCRIBE follows
            // its CONNACK too closely: that connection is made again.
            for (int attempt = 1; ; attempt++) {
                try {
                    if (!client.isConnected()) {
                        client.connect(options).waitForCompletion(10000);
                    }
                    if (topics.length > 0) {
                        client.subscribe(topics, new int[topics.length]).waitForCompletion(10000);
                    }
                    break;
                } catch (MqttException e) {
                    if (attempt == 3) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
        } catch (MqttException e) {
            pool.shutdownNow();
            throw e;
        } catch (InterruptedException e) {
            pool.shutdownNow();
            throw new MqttException(e);
        }
    }

    void publish(String topic, String body) {
        try {
            client.publish(topic, body.getBytes(UTF8), 0, false);
        } catch (MqttException e) {
            System.err.println("stand-in " + client.getClientId() + ": publish " + topic + " failed: " + e);
        }
    }

    void close() {
        try {
            if (client.isConnected()) {
                client.disconnectForcibly(0, 1000, false);
            }
            client.close(true);
        } catch (MqttException e) {
            System.err.println("stand-in " + client.getClientId() + ": close failed: " + e);
        }
        pool.shutdownNow();
    }

    /**
     * Empty here, so a dropped connection is neither reported nor made again; after a drop, each
     * later publish on this client only prints its failure to standard error.
     */
    public void connectionLost(Throwable cause) {
    }

    public void messageArrived(String topic, MqttMessage message) {
        if (handler == null) {
            return;
        }
        try {
            handler.onMessage(topic, new String(message.getPayload(), UTF8));
        } catch (RuntimeException e) {
            System.err.println("stand-in " + client.getClientId() + ": " + topic + ": " + e);
        }
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
