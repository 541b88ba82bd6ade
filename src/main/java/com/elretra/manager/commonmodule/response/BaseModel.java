package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The data part of a server answer, parsed into T.
 */
public class BaseModel<T> implements Serializable {
    private T data;

    public T getData() {
        return data;
    }
}
