/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package com.priberio.decode.decode;

class DecodeStub {
}
