/*
 * Holds the UUID strings used to find the meters' serial characteristic, write characteristic and
 * notification descriptor, plus a name table for display lookups. The UUID fields are static and
 * mutable, so setAttributes changes them for every later reader.
 */
package com.zalranex.yhtdoctor.blueUtils;

import java.util.HashMap;

/**
 * This class includes a small subset of standard GATT attributes for demonstration purposes.
 */
public class SampleGattAttributes {
    private static SampleGattAttributes instance;
    /**
     * lookup matches the exact key string, so a UUID must be passed in the same lowercase form
     * used here.
     */
    private static HashMap<String, String> attributes = new HashMap<>();

    /**
     * GATT client 获得设备列表，配置硬编码格式如下：
     * 方式一：每个设备配置 一个 serielChar
     * 方式二：各设备分配好 serielChar ,其余公用
     */
    public static String SERIEL_CHAR = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String SERIEL_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String SERIEL_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";


    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    static {
        // Sample Services.
        attributes.put("0000fff0-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");


        // SERIEL_CHAR GATT Characteristics.
        attributes.put(SERIEL_CHAR, "serielChar");
    }

    /**
     * Lazily created with no locking; the instance holds no state of its own, since setAttributes
     * writes static fields.
     */
    public static SampleGattAttributes getInstance() {
        if (instance == null) {
            instance = new SampleGattAttributes();
        }
        return instance;
    }
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }

    /**
     * Replaces all three UUID strings at once; UUID_SERIEL_COMMUNICATION in BlueToothLeClasss
     * keeps its earlier value.
     */
    public void setAttributes(String Serielchar, String SerielService, String SerielWrite) {
        SERIEL_CHAR = Serielchar;
        SERIEL_SERVICE = SerielService;
        SERIEL_WRITE = SerielWrite;
    }

}
