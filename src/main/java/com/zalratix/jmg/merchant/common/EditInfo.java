package com.zalratix.jmg.merchant.common;

import java.io.Serializable;

/**
 * Describes one shop field handed to an edit screen and back: its title (name), the shop id to
 * update (updateId) and the edited value(s). For opening hours, value/valueEnd is the first range
 * and values/valueEnds the second.
 */
public class EditInfo implements Serializable {
    private String name;
    private String tips;
    private String value;
    private String valueEnd;
    private String values;
    private String valueEnds;
    private int type;
    private Integer updateId;
    private int lines;
    /** PhoneEditActivity gives its field this many lines; callers that set none get one line. */
    private int length = 1;
    private int requestId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueEnd() {
        return valueEnd;
    }

    public void setValueEnd(String valueEnd) {
        this.valueEnd = valueEnd;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getValueEnds() {
        return valueEnds;
    }

    public void setValueEnds(String valueEnds) {
        this.valueEnds = valueEnds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getUpdateId() {
        return updateId;
    }

    public void setUpdateId(Integer updateId) {
        this.updateId = updateId;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
