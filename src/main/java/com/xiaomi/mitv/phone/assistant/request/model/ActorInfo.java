/*
 * Serializable actor reference carrying an id and a name, bound from the id and name keys; id is 0
 * if the binding never sets it.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;

@Model
public class ActorInfo implements Serializable {
    
    @Binding(key = "id")
    private int id;

    @Binding(key = "name")
    private String name;
    
    public int getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }

}
