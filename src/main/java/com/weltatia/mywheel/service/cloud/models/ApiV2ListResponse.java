package com.weltatia.mywheel.service.cloud.models;

/**
 * One page of a list; results can hold fewer items than count.
 */
public class ApiV2ListResponse<T> {

    /**
     * Total count of items, including items returned on previous or next page
     */
    public int count;

    /**
     * Previous page URL
     */
    public String previous;

    /**
     * Next page URL
     */
    public String next;

    /**
     * Result objects of type T
     */
    public T[] results;
}
