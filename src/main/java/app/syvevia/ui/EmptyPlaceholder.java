/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.syvevia.ui;

public class EmptyPlaceholder {

}
