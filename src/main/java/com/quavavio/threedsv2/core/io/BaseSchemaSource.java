/*
 * Subclasses register fields, required names and validators, and getSchema then wraps those four
 * collections into a Schema. Field types are plain Objects, such as the compiled patterns from
 * createString or createUuid.
 */
package com.quavavio.threedsv2.core.io;

import com.quavavio.threedsv2.common.schema.Schema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Collects a message's fields and checks, and gives them as its Schema. */
public abstract class BaseSchemaSource {

    /**
     * Matches the 8-4-4-4-12 hex form in either case, for example
     * 123e4567-e89b-12d3-a456-426614174000; the anchors make the whole value match.
     */
    private static final String UUID_PATTERN = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";

    /**
     * A LinkedHashMap keeps the fields in the order they were added.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Set<String> required = new HashSet<>();
    private final List<Object> preValidators = new ArrayList<>();
    private final List<Object> postValidators = new ArrayList<>();

    public abstract Schema createSchema() throws IOException;

    /** A text field that matches this pattern. */
    public static Object createString(String pattern) {
        // Compiles at once, so a malformed pattern throws PatternSyntaxException when the field is
        // declared, not when a message is checked.
        return Pattern.compile(pattern);
    }

    /** A field holding a UUID. */
    public static Object createUuid() {
        return Pattern.compile(UUID_PATTERN);
    }

    protected void addPreValidator(Object validator) {
        preValidators.add(validator);
    }

    protected void addPostValidator(Object validator) {
        postValidators.add(validator);
    }

    public void addSchemaField(String name, Object type, boolean isRequired) {
        // Adding a name again replaces its type, and a later call with isRequired false does not
        // remove an earlier required mark.
        fields.put(name, type);
        if (isRequired) {
            required.add(name);
        }
    }

    public Schema getSchema() {
        // The Schema keeps these same collections, not copies, so fields added after this call
        // also show up in schemas already handed out.
        return new Schema(fields, required, preValidators, postValidators);
    }
}
