/*
 * Contract for a media item's launch data: component, intent URI and three integer media fields.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

public interface MediaIntentProvider {
    String getComponent();

    String getIntentUri();

    int getMediaCP();

    int getMediaCi();

    int getMediaId();
}
