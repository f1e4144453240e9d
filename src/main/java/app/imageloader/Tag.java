/*
 * Marker interface that declares no methods or constants.
 */
package app.imageloader;

public interface Tag {

}
