package com.valvorio.reader.tsdq.bo;

import lombok.Data;

/**
 * The book server's common envelope: code 0 means success, msg carries a message (the music list
 * puts its next timestamp there), data the payload.
 */
@Data
public class RltWrapper<T> {
    /**
     * Any nonzero code is not a success.
     */
    public int code;
    public String msg;
    public T data;
}
