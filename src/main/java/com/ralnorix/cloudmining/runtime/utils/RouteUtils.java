package com.ralnorix.cloudmining.runtime.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RouteUtils {
    static volatile Properties prop = null;

    /**
     * 获取配置文件
     */
    public static Properties getProperties() {
        if (prop == null) {
            synchronized (RouteUtils.class) {
                try {
                    if (prop == null) {
                        // Published only once loaded, so no caller sees a partly loaded file.
                        Properties loaded = new Properties();
                        InputStream in = RouteUtils.class.getClassLoader().getResourceAsStream("conf/route.properties");
                        loaded.load(in);
                        in.close();
                        prop = loaded;
                    }
                } catch (IOException e) {
                    // The IOException is only printed, and null is returned.
                    e.printStackTrace();
                }
            }
        }
        return prop;
    }

    /**
     * 获取路由伪类名称
     */
    public static String getRouteTargetClassName(String key) {
        // Returns null when the key is not in the route file.
        return getProperties().getProperty(key);
    }
}
