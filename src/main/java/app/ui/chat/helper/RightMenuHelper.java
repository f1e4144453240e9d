package app.ui.chat.helper;

import k.a.a.l.e.stretch.ChatRecordPanel;

/**
 * ChatRecordPanel under the name one part of the chat screen uses for its right-menu state
 * (setMenuState, setMenuEnabled).
 */
public class RightMenuHelper extends ChatRecordPanel {
}
