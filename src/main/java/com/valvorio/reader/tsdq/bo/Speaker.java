/*
 * Holds one voice entry's codes, names, vendor details, description, price and numeric limits;
 * Lombok @Data supplies accessors and equality.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

@Data
public class Speaker {
    public String cover;
    public String voiceCode;
    public String voiceName;
    public String vendor;
    public String vendorCode;
    public int upLimit;
    public String description;
    public float kbitPerSecond;
    public double price;
    public int speakerType;
}
