/*
 * Declares an empty public class with no fields or methods.
 */
package app.lock.listeners;

public class UnusedStub {
}
