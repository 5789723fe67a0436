/*
 * Event that carries no data; subscribers react only to its type.
 */
package com.zensavan.hotviralvideos.events;

public class EmptyEvent {
}
