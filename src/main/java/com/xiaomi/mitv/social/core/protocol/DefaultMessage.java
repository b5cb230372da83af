/*
 * A ProtocolMessage with a caller-chosen type code and no fields of its own.
 */
package com.xiaomi.mitv.social.core.protocol;

final class DefaultMessage extends ProtocolMessage {
    DefaultMessage(int type) {
        super(type);
    }
}
