/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.priberio.decode.network;

class EmptyHolder {
}
