/*
 * Wraps a WildDogDataModel in a BaseModel subtype and keeps the reference it is given.
 */
package com.solbetia.xcfd.model.websocket;

import com.solbetia.xcfd.model.WildDogDataModel;

public class WsWildDog extends BaseModel {

    public WildDogDataModel data;

    public WsWildDog(WildDogDataModel data){
        this.data = data;
    }
}
