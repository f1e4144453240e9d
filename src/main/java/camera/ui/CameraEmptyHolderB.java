/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package camera.ui;

public class CameraEmptyHolderB { }
