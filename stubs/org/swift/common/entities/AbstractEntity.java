// Stand-in for the command-line framework's AbstractEntity (org.swift.common.entities), written from its callers.
package org.swift.common.entities;

public abstract class AbstractEntity {
}
