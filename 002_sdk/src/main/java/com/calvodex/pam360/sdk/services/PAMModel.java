package com.calvodex.pam360.sdk.services;

/**
 * <p>To define model objects that are used in the library</p>
 *<br></br>If there is a need to invoke SDK method using custom structure, the object needs to be modified according to
 * required needs by implementing this interface.
 */
public interface PAMModel {
}
