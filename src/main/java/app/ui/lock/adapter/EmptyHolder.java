/*
 * Declares an empty public class with no fields or methods.
 */
package app.ui.lock.adapter;

public class EmptyHolder {}
