/*
 * Generic Lombok holder for one page of results plus overall counts.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

import java.util.List;

@Data
public class PagingData<T> {
    public int totalElements;
    public int totalPages;
    public List<T> content;
}
