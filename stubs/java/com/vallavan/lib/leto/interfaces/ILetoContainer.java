/*
 * Stand-in for the Leto engine's game container type (com.vallavan.lib.leto.interfaces.ILetoContainer).
 */
package com.vallavan.lib.leto.interfaces;

public interface ILetoContainer {
}
