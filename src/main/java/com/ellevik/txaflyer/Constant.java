/*
 * Holds app-wide constants for the BLE link, the osmdroid map and file storage: service and
 * characteristic UUIDs, zoom limits, cache settings, a starting map point, the satellite tile
 * source and track-line styling.
 */
package com.ellevik.txaflyer;

import com.ellevik.txaflyer.map.MapResourceResult;

import org.osmdroid.util.GeoPoint;

public class Constant {
    public static final String BLE_SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String BLE_NOTIFY_CHARACTERISTIC_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String BLE_WRITE_CHARACTERISTIC_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final int MAX_THREAD = 3;


    /**
     * Standard UUID of the BLE client characteristic configuration descriptor, which a client
     * writes to turn notifications on.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static final int INIT_CAMERA_LEVEL = 19;  //地图初始化时的地图级别

    /**
     * Zoom runs from MINI_ZOOM_LEVEL 4 up to 20, and the initial level of 19 falls inside that
     * range.
     */
    public static final int MAX_ZOOM_LEVEL = 20;
    public static final String MAP_CACHE_PATH = "/TXA/FMS/db";
    public static final int MAP_CACHE_SIZE = 500;
    public static final int MINI_ZOOM_LEVEL = 4;
    public static final GeoPoint INIT_LOCATION = new GeoPoint(33.6882195,117.2343618);

    private static String satelliteOriginURL = "http://mt0.google.cn/maps/vt?lyrs=s%40802&hl=En&gl=En&x=x_value&y=y_value&z=z_value";
    /**
     * The URL template has x_value, y_value and z_value placeholders and the host label "mt0", and
     * it is passed together with the four labels mt0 to mt3.
     */
    public static MapResourceResult sMapResourceResult = new MapResourceResult(Constant.satelliteOriginURL, "mt0", new String[]{"mt0", "mt1", "mt2", "mt3"});

    public static final String UPDATE_FILE_PATH = "TXA";
    public static final int POLYLINE_COLOR = 0xffffff00;
    public static final float POLYLINE_WIDTH = 3.0f;

    /*****************电池数据*******************/
    public static final String BATTERY_DATA = "BatteryData";

}
