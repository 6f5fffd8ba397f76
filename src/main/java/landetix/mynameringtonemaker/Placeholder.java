/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package landetix.mynameringtonemaker;

class Placeholder {
}
