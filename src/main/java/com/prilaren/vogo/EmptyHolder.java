/*
 * Declares a final, package-private class with no fields or methods.
 */
package com.prilaren.vogo;

final class EmptyHolder {
}
