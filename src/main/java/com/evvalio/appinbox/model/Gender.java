/*
 * Maps each gender choice to a fixed integer code, which getGender returns.
 */
package com.evvalio.appinbox.model;

public enum Gender {
    MALE(1), FEMALE(0), BOTH(2);

    private int code;

    private Gender(int code) {
        this.code = code;
    }

    public int getGender() {
        return code;
    }
}
