/*
 * Collects a device snapshot: the ID from WID.native_getId, build brand, model, release and API
 * level, display size in pixels, and an emulator guess. It serializes the snapshot as a flat JSON
 * object. create fills every field in one pass and toJson only reads them, so an instance built
 * any other way serializes default values.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.sdk.WID;

import java.util.List;

public class DeviceInfo {
    public String deviceId;
    public String brand;
    public String model;
    public String platformVersion;
    public int apiLevel;
    public int screenWidth;
    public int screenHeight;
    public boolean emulator;

    /**
     * Keys mostly follow the field names, except that screenWidth and screenHeight are written as
     * width and height and emulator as isEmulator; the numbers and the boolean are left unquoted.
     */
    public String toJson() {

        return StringUtils
                .buildPair("{", "\"deviceId\":\"")
                .append(deviceId).append("\",")
                .append("\"brand\":\"").append(brand).append("\",")
                .append("\"model\":\"").append(model).append("\",")
                .append("\"platformVersion\":\"").append(platformVersion).append("\",")
                .append("\"apiLevel\":").append(apiLevel).append(",")
                .append("\"width\":").append(screenWidth).append(",")
                .append("\"height\":").append(screenHeight).append(",")
                .append("\"isEmulator\":").append(emulator)
                .append("}").toString();
    }

    public static DeviceInfo create(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = WID.native_getId(context);
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.platformVersion = Build.VERSION.RELEASE;
        info.apiLevel = Build.VERSION.SDK_INT;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        {
            // Scores hints of an emulator. Each failed check adds 1, ro.hardware containing ttvm
            // or nox in any case adds 10, and the device is flagged once the total exceeds 3. For
            // example, a device with no camera flash, 6 sensors and a null cgroup read scores 3
            // and is not flagged; one more hint makes 4 and flags it.
            int emulator = 0;
            String device = ShapeFactory.getSystemProperty("gsm.version.baseband");
            // A property that cannot be read, returned as null, counts the same as one holding an
            // emulator value.
            if (device == null || device.contains("1.0.0.0")) {
                emulator++;
            }

            device = ShapeFactory.getSystemProperty("ro.build.flavor");
            if (device == null || device.contains("vbox") || device.contains("sdk_gphone")) {
                emulator++;
            }

            device = ShapeFactory.getSystemProperty("ro.product.board");
            if (device == null || device.contains("android") || device.contains("goldfish")) {
                emulator++;
            }

            device = ShapeFactory.getSystemProperty("ro.board.platform");
            if (device == null || device.contains("android")) {
                emulator++;
            }

            device = ShapeFactory.getSystemProperty("ro.hardware");
            if (device == null) {
                emulator++;
            } else {
                if (device.toLowerCase().contains("ttvm") || device.toLowerCase().contains("nox")) {
                    emulator += 10;
                }
            }

            //camera
            PackageManager pm = context.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                emulator++;
            }
            //sensor
            SensorManager mSm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> mSl = mSm.getSensorList(Sensor.TYPE_ALL);
            int mSnum = mSl.size();
            String sensorNum = "sensorNum" + mSnum;
            if (mSnum < 7) {
                emulator++;
            }
            //install app num
            String cmd = "pm list package -3";
            String appNum = ShapeFactory.execCommand(cmd);
            int na = 0;
            if (!TextUtils.isEmpty(appNum)) {
                // Splitting on package: leaves one empty piece in front when the output starts
                // with that prefix, so output listing 3 packages gives na = 4; na below 5
                // therefore means at most 3 listed packages, and empty output keeps na at 0.
                na = appNum.split("package:").length;
            }
            if (na < 5) {
                emulator++;
            }
            String userAppNum = "userAppNum"+na;

            cmd = "cat /proc/self/cgroup";
            String cg = ShapeFactory.execCommand(cmd);
            // Only a null result from execCommand adds a point; any output at all, even empty,
            // passes.
            if (cg == null) {
                emulator++;
            }

            info.emulator = emulator > 3;
        }
        return info;
    }
}
