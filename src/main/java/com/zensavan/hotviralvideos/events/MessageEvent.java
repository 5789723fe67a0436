/*
 * Carries one text message over the bus, stored as given, including null.
 */
package com.zensavan.hotviralvideos.events;

public class MessageEvent {

    private String message;

    public MessageEvent(String message){
        this.message = message;
    }

    public String getMessage(){
        return message;
    }
}
