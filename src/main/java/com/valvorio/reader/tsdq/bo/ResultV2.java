/*
 * Generic wrapper: an int, two strings and a model payload of type T.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

@Data
public class ResultV2<T> {
    public int rc;
    public String rd;
    public String rid;
    public T model;
}
