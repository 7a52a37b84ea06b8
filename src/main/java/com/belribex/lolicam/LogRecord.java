/*
 * Holds seven text fields of a logged event and formats them as one comma-separated line, prefixed
 * by a millisecond timestamp, with the three extra fields shortened.
 */
package com.belribex.lolicam;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogRecord {
    public String eventName;
    public String eventCategory;
    public String eventAction;
    public String eventLabel;
    public String extraInfo;
    public String extraData;
    public String extraMeta;

    public LogRecord(String eventName, String eventCategory, String eventAction, String eventLabel, String extraInfo, String extraData, String extraMeta) {
        this.eventName = eventName;
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;
        this.extraInfo = extraInfo;
        this.extraData = extraData;
        this.extraMeta = extraMeta;
    }

    @Override // java.lang.Object
    public final String toString() {
        String info;
        String data;
        String meta;
        // The timestamp is taken when the record is formatted, not when it is constructed, as 17
        // digits from year down to millisecond in the default time zone.
        StringBuffer stringBuffer = new StringBuffer(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime()));
        // Fields are joined by string concatenation, so a null field prints as null rather than as
        // empty text.
        stringBuffer.append("," + this.eventName).append("," + this.eventCategory).append("," + this.eventAction).append("," + this.eventLabel);
        // The extra fields are cut to at most 20 characters
        StringBuilder infoBuilder = new StringBuilder(",");
        // Truncation needs ShapeFactory.isEmpty to return false and a length of at least 20: a
        // 25-character value keeps its first 20, and shorter ones pass through unchanged.
        if (!ShapeFactory.isEmpty(this.extraInfo) && this.extraInfo.length() >= 20) {
            info = this.extraInfo.substring(0, 20);
        } else {
            info = this.extraInfo;
        }
        // StringBuffer.append returns the same buffer, so withInfo and withData are aliases of
        // stringBuffer, and the final toString sees every field.
        StringBuffer withInfo = stringBuffer.append(infoBuilder.append(info).toString());
        StringBuilder dataBuilder = new StringBuilder(",");
        if (!ShapeFactory.isEmpty(this.extraData) && this.extraData.length() >= 20) {
            data = this.extraData.substring(0, 20);
        } else {
            data = this.extraData;
        }
        StringBuffer withData = withInfo.append(dataBuilder.append(data).toString());
        StringBuilder metaBuilder = new StringBuilder(",");
        if (!ShapeFactory.isEmpty(this.extraMeta) && this.extraMeta.length() >= 20) {
            meta = this.extraMeta.substring(0, 20);
        } else {
            meta = this.extraMeta;
        }
        withData.append(metaBuilder.append(meta).toString());
        return stringBuffer.toString();
    }
}
