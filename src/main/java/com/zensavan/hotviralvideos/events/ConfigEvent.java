/*
 * Carries the string map that App builds from the config node to EventBus subscribers; the map
 * passed in is stored as is.
 */
package com.zensavan.hotviralvideos.events;

import java.util.Map;

public class ConfigEvent {

    private Map<String, String> config;

    public ConfigEvent(Map<String, String> config){
        this.config = config;
    }

    public Map<String, String> getConfig(){
        return config;
    }
}
