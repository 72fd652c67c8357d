package com.weltatia.mywheel.service.cloud.models.wheel;

import java.util.List;

public class ModelUtils {

    /**
     * Hash of a model's field list, mixed as Arrays.hashCode mixes: 31 * result + element hash,
     * with a null field adding 0. Models pair it with Arrays.deepEquals over the same list.
     */
    public static int hashCode(List<Object> fieldValues) {
        int result = 1;
        for (Object element : fieldValues) {
            result = 31 * result + (element == null ? 0 : element.hashCode());
        }
        return result;
    }
}
