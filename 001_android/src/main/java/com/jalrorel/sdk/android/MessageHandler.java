/*
 * Reacts to messages that carry a UiEvent under ARG_MSG; only type 2 acts, resizing the node to
 * the event's x and y, so the node must then implement Sizable.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

public class MessageHandler {
    public MessageHandler(final SceneNode screenHost) {
    }

    public void handleMessage(final SceneNode sceneNode, final Hashtable hashtable) {
        final UiEvent event = (UiEvent) hashtable.get("ARG_MSG");
        switch (event.type) {
            case 2:
                ((Sizable) sceneNode).setSize(event.x, event.y);
                break;
        }
    }
}
