package com.quavavio.threedsv2.common.schema;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shape of a protocol message: its fields (each a pattern, or the schema of a nested object),
 * which of them are required, and the checks run before and after the fields are read.
 */
public class Schema {

    private final Map<String, Object> fields;
    private final Set<String> required;
    private final List<Object> preValidators;
    private final List<Object> postValidators;

    public Schema(Map<String, Object> fields, Set<String> required, List<Object> preValidators, List<Object> postValidators) {
        this.fields = fields;
        this.required = required;
        this.preValidators = preValidators;
        this.postValidators = postValidators;
    }
}
