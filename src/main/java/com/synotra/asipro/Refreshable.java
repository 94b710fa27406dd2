/*
 * Implemented by screens that the main activity reloads through refreshCurrentFragment.
 */
package com.synotra.asipro;

public interface Refreshable {
public void refresh();
}
