/*
 * Lazily builds a shared in-memory key-value map on the first lookup and answers keys from it; as
 * shown the map starts empty, so absent keys give null.
 */
package com.ralnorix.cloudmining.datasource.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PropertiesUtils {

    private static Map<String, String> properties = null;
    private volatile static boolean inited = false;

    public static String getProperties(String key) {
        if(!Optional.ofNullable(properties).isPresent()){
            init();
        }
        return properties.get(key);
    }

    private static synchronized void init(){
        if(inited){
            inited = true;
        }
        properties = new HashMap<>();
    }
}
