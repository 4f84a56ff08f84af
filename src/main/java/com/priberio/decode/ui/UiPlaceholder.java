/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.priberio.decode.ui;

class UiPlaceholder {
}
