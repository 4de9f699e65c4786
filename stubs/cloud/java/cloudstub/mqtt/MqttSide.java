package cloudstub.mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the camera cloud's MQTT side: the broker (moquette, in memory, anonymous, plain
 * TCP on 127.0.0.1:8883) the app's channels connect to, the cloud's own connection that sends
 * the user-channel messages, one {@link StandInCamera} per registered camera and the
 * {@link SetupCamera} whose hotspot the phone is on during the Wi-Fi setup of a new camera.
 * A camera reports itself online whenever the app subscribes to its channel.
 */
public class MqttSide {

    static final String HOST = "127.0.0.1";
    static final int PORT = 8883;

    private static Server server;
    private static BrokerClient cloud;
    private static SetupCamera setup;
    private static final Map<String, StandInCamera> cameras =
            Collections.synchronizedMap(new HashMap<String, StandInCamera>());

    /** Starts the broker, the cloud connection and the setup camera; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Properties props = new Properties();
        props.setProperty("host", HOST);
        props.setProperty("port", String.valueOf(PORT));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("immediate_buffer_flush", "true");
        props.setProperty("netty.mqtt.message_size", "262144");
        props.setProperty("telemetry_enabled", "false");
        List<InterceptHandler> handlers = new ArrayList<InterceptHandler>();
        handlers.add(new AbstractInterceptHandler() {
            public String getID() {
                return "stand-in-cameras";
            }

            /** The app (re)connected a camera's channel: that camera says it is online. */
            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                String[] parts = msg.getTopicFilter().split("/");
                if (parts.length > 5 && "set".equals(parts[5])) {
                    StandInCamera camera = cameras.get(parts[4]);
                    if (camera != null) {
                        camera.announce();
                    }
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                System.err.println("stand-in broker: " + error);
            }
        });
        Server broker = new Server();
        try {
            broker.startServer(new MemoryConfig(props), handlers);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in broker on " + HOST + ":" + PORT, e);
        }
        server = broker;
        try {
            cloud = new BrokerClient("cloud_side", null);
            setup = new SetupCamera();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in cloud connection", e);
        }
    }

    /** Closes the cameras, the cloud connection and the broker. */
    public static synchronized void stop() {
        removeAll();
        if (setup != null) {
            setup.close();
            setup = null;
        }
        if (cloud != null) {
            cloud.close();
            cloud = null;
        }
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    /** The stand-in camera of that id, created and connected on first use. */
    public static StandInCamera camera(String deviceId) {
        return camera(deviceId, null);
    }

    /** As camera(id), a new camera starting from the given settings (e.g. the network it joined). */
    static synchronized StandInCamera camera(String deviceId, Map<String, String> settings) {
        start();
        StandInCamera camera = cameras.get(deviceId);
        if (camera == null) {
            camera = new StandInCamera(deviceId, settings);
            cameras.put(deviceId, camera);
        }
        return camera;
    }

    public static synchronized void removeCamera(String id) {
        StandInCamera camera = cameras.remove(id);
        if (camera != null) {
            camera.close();
        }
    }

    public static synchronized void removeAll() {
        List<StandInCamera> all;
        synchronized (cameras) {
            all = new ArrayList<StandInCamera>(cameras.values());
            cameras.clear();
        }
        for (StandInCamera camera : all) {
            camera.close();
        }
        StandInCamera.setNetworks(null);
    }

    /**
     * Publishes as the cloud, e.g. the user-channel messages on /t0/s2c/<email>. A topic that holds
     * MQTT's wildcards + or # (an e-mail such as a+b@c.d) cannot be published, so that notice is left out.
     */
    public static void publish(String topic, String body) {
        if (topic.indexOf('+') >= 0 || topic.indexOf('#') >= 0) {
            return;
        }
        start();
        cloud.publish(topic, body);
    }

    /** The id the camera in hotspot setup reports (it changes once that camera has joined). */
    public static synchronized String setupCameraId() {
        start();
        return setup.id();
    }

    /** Gives the camera in hotspot setup this id. */
    public static synchronized void setupCamera(String deviceId) {
        start();
        setup.setId(deviceId);
    }
}
