/*
 * Plain data holder for one secretary row. The two-argument constructor sets only time and
 * content, leaving the numbers at 0 and hint null.
 */
package app.chat.secretary.ui;

public class SecretaryItem {
    public String time;
    public String content;
    public long messageId;
    public int bubbleHeight;
    public int bubbleWidth;
    public String hint;
    public int pad;
    public int extra;

    public String getContent() {
        return content;
    }

    public SecretaryItem(String time, String content) {
        this.time = time;
        this.content = content;
    }

    public SecretaryItem() {
    }

}
