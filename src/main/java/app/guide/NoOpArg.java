/*
 * Empty type, accepted and ignored by ConsentManager's one-argument constructor.
 */
package app.guide;

public class NoOpArg {}
