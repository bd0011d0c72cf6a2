/*
 * Pairs each inbox display style with a fixed integer code, which getInboxType returns.
 */
package com.evvalio.appinbox.model;

public enum InboxType {
    ICON(0), TEXT(1);

    private int type;

    private InboxType(int type) {
        this.type = type;
    }

    public int getInboxType() {
        return type;
    }
}
