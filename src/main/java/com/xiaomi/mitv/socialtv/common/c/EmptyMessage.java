/*
 * SharedMessage variant with an empty content object and a fixed placeholder type name and
 * summary; its only constructor is private, so only this class can create one.
 */
package com.xiaomi.mitv.socialtv.common.c;

import org.json.JSONObject;

public final class EmptyMessage extends SharedMessage {
    private EmptyMessage(SenderInfo sender) {
        super(sender);
    }

    @Override
    protected final JSONObject toContentJson() {
        return new JSONObject();
    }

    @Override
    public final String getTypeName() {
        return "dumb";
    }

    @Override
    protected final String getSummary() {
        return "dumb";
    }
}
