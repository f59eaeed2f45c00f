/*
 * Lombok data holder describing one background music track and its length.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

@Data
public class BackMusic {
    public String name;
    public String description;
    public String cover;
    public String url;
    public int timeLength;
}
