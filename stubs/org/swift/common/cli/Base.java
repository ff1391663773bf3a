// Stand-in for the command-line framework's Base class (org.swift.common.cli.Base), written from its callers.
package org.swift.common.cli;

/** Handed around by the clients; holds nothing. */
public class Base {
}
