/*
 * Declares an empty package-private class with no fields or methods.
 */
package amazon.ht2.mini.util;

class ProcessUtils$1 {}
