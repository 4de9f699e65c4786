package nativestub;

import android.util.Log;

import com.selnevik.NativeAgent;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.ScheduledExecutorPingSender;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the MQTT part of the camera SDK: one Paho client per connection key (a camera id
 * or the user name), reported to NativeAgent.onMqttMessageCallback with status 1 once connected
 * and subscribed, 0 for each message and 2 when the connection fails or drops. Also holds the
 * SDK's own link to the cameras (history, playback, hotspot), see {@link AvSession}.
 */
class MqttChannels {

    private static final String TAG = "NativeStub";
    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int PORT = 8883;
    private static final int MAX_PENDING = 50;

    private static final HashMap<String, Channel> channels = new HashMap<String, Channel>();
    private static final AtomicInteger connids = new AtomicInteger(0);
    /** The broker host of the last connection that came up; the SDK link uses it too. */
    private static volatile String lastHost = "127.0.0.1";
    private static Channel sdkLink;

    /** Receives the messages of a channel that is not reported to NativeAgent. */
    interface Receiver {
        void onMessage(String topic, String body);
    }

    static synchronized int add(String key, String host, int port, String clientId,
            String userName, String password, String topic) {
        if (key == null || host == null) {
            return -1;
        }
        Channel old = channels.get(key);
        if (old != null && old.ready && old.host.equals(host) && old.port == port
                && String.valueOf(clientId).equals(old.clientId) && old.topics.contains(topic)) {
            // The same connection is up: the SDK keeps it and subscribes its topic again.
            try {
                old.client.subscribe(topic, 0);
                return 0;
            } catch (Exception e) {
                Log.w(TAG, "subscribe " + topic + " failed: " + e);
            }
        }
        channels.remove(key);
        if (old != null) {
            old.close();
        }
        Channel channel = new Channel(key, host, port, clientId, userName, password, null);
        if (!channel.open(topic)) {
            return -1;
        }
        channels.put(key, channel);
        return 0;
    }

    static synchronized int publish(String key, String topic, String message) {
        Channel channel = channels.get(key);
        if (channel == null || topic == null || message == null) {
            return -1;
        }
        return channel.publish(topic, message);
    }

    static synchronized int subscribe(String key, String topic) {
        Channel channel = channels.get(key);
        return channel == null ? -1 : channel.subscribe(topic);
    }

    static synchronized int unsubscribe(String key, String topic) {
        Channel channel = channels.get(key);
        return channel == null ? -1 : channel.unsubscribe(topic);
    }

    static synchronized int destroy(String key) {
        Channel channel = channels.remove(key);
        if (channel == null) {
            return -1;
        }
        channel.close();
        return 0;
    }

    static synchronized int destroyAll() {
        for (Channel channel : channels.values()) {
            channel.close();
        }
        channels.clear();
        return 0;
    }

    /**
     * Publishes on the SDK's own link to the cameras, opened on first use; its replies (the
     * topics in replyTopics) go to the receiver.
     */
    static synchronized void sdkPublish(String topic, String body, Receiver receiver, String[] replyTopics) {
        if (sdkLink == null || sdkLink.closed) {
            sdkLink = new Channel(null, lastHost, PORT, "sdk_" + System.nanoTime(), null, null, receiver);
            for (String replyTopic : replyTopics) {
                sdkLink.topics.add(replyTopic);
            }
            if (!sdkLink.open(null)) {
                sdkLink = null;
                return;
            }
        }
        sdkLink.publish(topic, body);
    }

    /** Paho threads (and its keep-alive pings) run on daemon threads so they never hold the VM. */
    static ScheduledExecutorService daemonPool(final String name, int size) {
        return Executors.newScheduledThreadPool(size, new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** One broker connection. Without a receiver its traffic is reported to NativeAgent. */
    private static class Channel implements MqttCallback {
        final String key;
        final String host;
        final int port;
        final String clientId;
        final String userName;
        final String password;
        final Receiver receiver;
        final int connid = connids.incrementAndGet();
        final List<String> topics = new ArrayList<String>();
        final List<String[]> pending = new ArrayList<String[]>();
        ScheduledExecutorService pool;
        MqttAsyncClient client;
        MqttConnectOptions options;
        IMqttActionListener onConnect;
        boolean ready;
        boolean closed;

        Channel(String key, String host, int port, String clientId, String userName,
                String password, Receiver receiver) {
            this.key = key;
            this.host = host;
            this.port = port;
            this.clientId = clientId;
            this.userName = userName;
            this.password = password;
            this.receiver = receiver;
        }

        boolean open(String topic) {
            if (topic != null) {
                topics.add(topic);
            }
            try {
                pool = daemonPool("mqtt-" + (key != null ? key : "sdk"), 6);
                client = new MqttAsyncClient("tcp://" + host + ":" + port,
                        // One broker session per connection: a channel replaced under the same
                        // client id never takes its replacement's session down when it closes.
                        (clientId != null ? clientId : "and") + "_" + connid, new MemoryPersistence(),
                        new ScheduledExecutorPingSender(pool), pool);
                client.setCallback(this);
                options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setConnectionTimeout(10);
                options.setKeepAliveInterval(60);
                if (userName != null && userName.length() > 0) {
                    options.setUserName(userName);
                }
                if (password != null) {
                    options.setPassword(password.toCharArray());
                }
                client.connect(options, null, onConnect = new IMqttActionListener() {
                    public void onSuccess(IMqttToken token) {
                        lastHost = host;
                        subscribeAll();
                    }

                    public void onFailure(IMqttToken token, Throwable e) {
                        Log.w(TAG, "connect " + host + " failed: " + e);
                        lost();
                    }
                });
                return true;
            } catch (Exception e) {
                Log.w(TAG, "connect " + host + " failed: " + e);
                shutdown();
                return false;
            }
        }

        private void subscribeAll() {
            final String[] list;
            synchronized (this) {
                list = topics.toArray(new String[0]);
            }
            if (list.length == 0) {
                up();
                return;
            }
            try {
                client.subscribe(list, new int[list.length], null, new IMqttActionListener() {
                    public void onSuccess(IMqttToken token) {
                        up();
                    }

                    public void onFailure(IMqttToken token, Throwable e) {
                        Log.w(TAG, "subscribe failed: " + e);
                        report(2, null, "");
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "subscribe failed: " + e);
            }
        }

        /** Connected and subscribed: sends what was published meanwhile, then tells the app. */
        private void up() {
            List<String[]> waiting;
            synchronized (this) {
                if (closed) {
                    return;
                }
                ready = true;
                waiting = new ArrayList<String[]>(pending);
                pending.clear();
            }
            for (String[] message : waiting) {
                send(message[0], message[1]);
            }
            report(1, topics.isEmpty() ? "" : topics.get(0), "");
        }

        synchronized int publish(String topic, String message) {
            if (closed) {
                return -1;
            }
            if (!ready) {
                if (pending.size() < MAX_PENDING) {
                    pending.add(new String[]{topic, message});
                }
                return 0;
            }
            return send(topic, message);
        }

        private int send(String topic, String message) {
            try {
                client.publish(topic, message.getBytes(UTF8), 0, false);
                return 0;
            } catch (Exception e) {
                Log.w(TAG, "publish " + topic + " failed: " + e);
                return -1;
            }
        }

        synchronized int subscribe(String topic) {
            if (topic == null || topics.contains(topic)) {
                return 0;
            }
            topics.add(topic);
            if (ready) {
                try {
                    client.subscribe(topic, 0);
                } catch (Exception e) {
                    Log.w(TAG, "subscribe " + topic + " failed: " + e);
                    return -1;
                }
            }
            return 0;
        }

        synchronized int unsubscribe(String topic) {
            if (!topics.remove(topic)) {
                return -1;
            }
            if (ready) {
                try {
                    client.unsubscribe(topic);
                } catch (Exception e) {
                    return -1;
                }
            }
            return 0;
        }

        void close() {
            synchronized (this) {
                closed = true;
                ready = false;
            }
            try {
                // Also while still connecting: otherwise close fails and that client goes on to
                // connect under the same client id as the channel that replaces it.
                client.disconnectForcibly(0, 1000, false);
                client.close(true);
            } catch (Exception e) {
                Log.w(TAG, "close failed: " + e);
            }
            shutdown();
        }

        private void shutdown() {
            if (pool != null) {
                pool.shutdownNow();
            }
        }

        private void report(int status, String topic, String message) {
            if (closed || key == null) {
                return;
            }
            NativeAgent.getInstance().onMqttMessageCallback(status, connid,
                    topic != null ? topic : "", key, message, "");
        }

        public void connectionLost(Throwable cause) {
            lost();
        }

        /**
         * Reported as disconnected; the SDK link is opened anew on its next use, and any other
         * channel connects again, as the SDK keeps its channels up. The broker (moquette 0.17)
         * drops now and then a connection whose SUBSCRIBE follows its CONNACK too closely.
         */
        private void lost() {
            synchronized (this) {
                ready = false;
                if (key == null) {
                    closed = true;
                    pool.shutdown();
                } else if (!closed) {
                    pool.schedule(new Runnable() {
                        public void run() {
                            reconnect();
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                }
            }
            report(2, null, "");
        }

        private void reconnect() {
            synchronized (this) {
                if (closed || client.isConnected()) {
                    return;
                }
            }
            try {
                client.connect(options, null, onConnect);
            } catch (Exception e) {
                Log.w(TAG, "connect " + host + " failed: " + e);
                lost();
            }
        }

        public void messageArrived(String topic, MqttMessage message) {
            String body = new String(message.getPayload(), UTF8);
            if (receiver != null) {
                receiver.onMessage(topic, body);
            } else {
                report(0, topic, body);
            }
        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
