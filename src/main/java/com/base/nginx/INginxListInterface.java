/*
 * Requires implementers to return a String identifier from readUniqueId.
 */
package com.base.nginx;

public interface INginxListInterface<T> {
    String readUniqueId();
}
