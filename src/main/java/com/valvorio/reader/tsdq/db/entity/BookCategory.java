/*
 * Holds one book category's display data and counters as a Lombok data class; score starts at
 * zero, and canEqual accepts only BookCategory instances.
 */
package com.valvorio.reader.tsdq.db.entity;

import lombok.Data;

@Data
public class BookCategory {
    public Long nonSenseId;
    public Long id;

    public String name;
    public String gender;
    public String alias;
    public String description;
    public String cover;

    public Integer bookNumber;
    public Integer score = 0;
    public long gmtUpdateTime;

    public boolean canEqual(Object o) {
        return o instanceof BookCategory;
    }
}
