/*
 * Declares an empty class with no fields or methods.
 */
package com.garritix.main.core.client.permission;

public class WhitelistPlaceholder {
}
