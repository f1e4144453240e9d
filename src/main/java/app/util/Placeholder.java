/*
 * Empty class with no fields, methods or behaviour.
 */
package app.util;

public class Placeholder {
}
