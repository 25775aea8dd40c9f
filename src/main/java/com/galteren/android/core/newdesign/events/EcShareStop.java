/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.galteren.android.core.newdesign.events;

public class EcShareStop {
}
