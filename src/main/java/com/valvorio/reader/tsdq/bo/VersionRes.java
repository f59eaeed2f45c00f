/*
 * Wraps typed data with a time field that stays -1 until set.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

@Data
public class VersionRes<T> {
    public long time = -1L;

    public T data;
}
