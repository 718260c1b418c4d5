/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * a type that the model only hands along.
 */
package org.colos.ejs.library;

public class LauncherApplet {
}
