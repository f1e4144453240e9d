/*
 * Pairs an int kind with an untyped Object payload.
 */
package app.group.session;

public class TaggedValue {

    public int kind;
    public Object payload;
}
