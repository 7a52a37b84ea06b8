/*
 * Listens to one sensor identity, made of type, name and vendor, and keeps two readings: the first
 * one seen and, after it, the reading farthest from it in Euclidean distance. recordSample exports
 * these readings with the identity into a shared map keyed by the sampler itself, and can reset
 * the sampler for a fresh capture. Equality and hashing use only the identity, so samplers for the
 * same sensor share one map entry.
 */
package com.belribex.lolicam;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SensorSampler implements SensorEventListener {
    public double peakDistance;
    public long lastSampleTime;
    public final float[][] samples = new float[2][];
    public final long[] sampleTimes = new long[2];
    public final int sensorType;
    public final String sensorName;
    public final String sensorVendor;
    public final int hashValue;

    public SensorSampler(int sensorType, String sensorName, String sensorVendor) {
        this.sensorType = sensorType;
        this.sensorName = sensorName == null ? "" : sensorName;
        this.sensorVendor = sensorVendor == null ? "" : sensorVendor;
        // A null name or vendor becomes an empty string above, so hashing and matches never touch
        // null; the hash mixes the same three fields that equals compares.
        this.hashValue = ((this.sensorName.hashCode() + (sensorType + 31) * 31) * 31) + this.sensorVendor.hashCode();
    }

    public static SensorSampler fromSensor(Sensor sensor) {
        return new SensorSampler(sensor.getType(), sensor.getName(), sensor.getVendor());
    }

    /**
     * Euclidean distance over the shorter array only, e.g. (0, 0, 9) against (3, 4) gives 5.
     */
    public static double distance(float[] first, float[] second) {
        double sumOfSquares = 0.0d;
        for (int i = 0; i < Math.min(first.length, second.length); i++) {
            sumOfSquares += StrictMath.pow(first[i] - second[i], 2.0d);
        }
        return Math.sqrt(sumOfSquares);
    }

    public final boolean matches(int type, String name, String vendor) {
        return this.sensorType == type && this.sensorName.equals(name) && this.sensorVendor.equals(vendor);
    }

    public static List<Float> toList(float[] values) {
        ArrayList arrayList = new ArrayList(values.length);
        for (float f : values) {
            arrayList.add(Float.valueOf(f));
        }
        return arrayList;
    }

    public final Map<String, Object> toMap() {
        // The sVS and sVE keys appear only once the first and second readings exist.
        HashMap hashMap = new HashMap(7);
        hashMap.put("sT", Integer.valueOf(this.sensorType));
        hashMap.put("sN", this.sensorName);
        hashMap.put("sV", this.sensorVendor);
        if (this.samples[0] != null) {
            hashMap.put("sVS", toList(this.samples[0]));
        }
        if (this.samples[1] != null) {
            hashMap.put("sVE", toList(this.samples[1]));
        }
        return hashMap;
    }

    public final void recordSample(Map<SensorSampler, Map<String, Object>> map, boolean reset) {
        // When a first reading exists, the entry is always overwritten, and reset then clears both
        // readings, their times and the peak, so the next event starts a new capture. Without a
        // first reading, an entry is only added if absent, so an earlier capture is never replaced
        // by an empty one.
        if (this.samples[0] != null) {
            map.put(this, toMap());
            if (reset) {
                for (int i = 0; i < 2; i++) {
                    this.samples[i] = null;
                }
                for (int j = 0; j < 2; j++) {
                    this.sampleTimes[j] = 0;
                }
                this.peakDistance = 0.0d;
                this.lastSampleTime = 0;
            }
        } else if (!map.containsKey(this)) {
            map.put(this, toMap());
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SensorSampler) {
            SensorSampler sensorSampler = (SensorSampler) obj;
            // Two samplers are equal exactly when type, name and vendor match, consistent with
            // hashCode.
            if (matches(sensorSampler.sensorType, sensorSampler.sensorName, sensorSampler.sensorVendor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hashValue;
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // Events from a different sensor, or with null values, sensor, name or vendor, are
        // ignored.
        if (sensorEvent != null && sensorEvent.values != null && (sensorEvent.sensor != null && sensorEvent.sensor.getName() != null && sensorEvent.sensor.getVendor() != null) && matches(sensorEvent.sensor.getType(), sensorEvent.sensor.getName(), sensorEvent.sensor.getVendor())) {
            long currentTimeMillis = System.currentTimeMillis();
            if (this.samples[0] == null) {
                // Readings are copied so that later changes to the event array cannot alter stored
                // samples.
                this.samples[0] = Arrays.copyOf(sensorEvent.values, sensorEvent.values.length);
                this.sampleTimes[0] = currentTimeMillis;
            } else if (this.samples[1] == null) {
                this.samples[1] = Arrays.copyOf(sensorEvent.values, sensorEvent.values.length);
                this.sampleTimes[1] = currentTimeMillis;
                // The first peak is the distance between the first two readings.
                this.peakDistance = distance(this.samples[0], this.samples[1]);
            } else if (50000000 <= sensorEvent.timestamp - this.lastSampleTime) {
                // Keeps the reading farthest from the first sample, checked at most every 50 ms
                this.lastSampleTime = sensorEvent.timestamp;
                // lastSampleTime compares event timestamps in nanoseconds, while sampleTimes holds
                // wall-clock milliseconds. An exact repeat of the kept reading only refreshes its
                // time.
                if (Arrays.equals(this.samples[1], sensorEvent.values)) {
                    this.sampleTimes[1] = currentTimeMillis;
                    return;
                }
                double distance = distance(this.samples[0], sensorEvent.values);
                // Only a strictly larger distance replaces the kept reading, e.g. with a peak of
                // 2.0, a reading at 3.5 replaces it and becomes the new peak.
                if (distance > this.peakDistance) {
                    this.samples[1] = Arrays.copyOf(sensorEvent.values, sensorEvent.values.length);
                    this.sampleTimes[1] = currentTimeMillis;
                    this.peakDistance = distance;
                }
            }
        }
    }
}
