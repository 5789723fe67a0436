/*
 * Posted by App when the config does not arrive within 10 seconds; MainActivity then checks
 * connectivity.
 */
package com.zensavan.hotviralvideos.events;

public class InternetErrorEvent {
}
