/*
 * Three entity kinds: post, circle and user, with no data attached.
 */
package app.helpers;

public enum EntityKind {
    POST,
    CIRCLE,
    USER,
}
