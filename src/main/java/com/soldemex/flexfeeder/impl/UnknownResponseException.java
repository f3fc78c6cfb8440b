/*
 * Thrown when an XML-RPC reply is not of the expected type.
 */
package com.soldemex.flexfeeder.impl;

public class UnknownResponseException extends Exception {

}
