// Stand-in for the remote config of the com.aloha.business SDK, which no registry serves. It
// answers from remote_config.properties beside it, which stands for the server's config.
package com.aloha.business.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RemoteConfig {
    private static RemoteConfig instance;
    private final Properties values = new Properties();

    private RemoteConfig() {
        try (InputStream in = RemoteConfig.class.getResourceAsStream("remote_config.properties")) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /** Null for a key that the config lacks. */
    public String getValue(String key) {
        return values.getProperty(key);
    }
}
