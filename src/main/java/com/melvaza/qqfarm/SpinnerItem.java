package com.melvaza.qqfarm;

/**
 * A key and the text shown for it in a spinner.
 */
public class SpinnerItem {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKey(int key) {
        this.key = String.valueOf(key);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
