/*
 * Turns JSON text into an instance of the class given at construction, with Jackson ignoring
 * properties that class does not declare; malformed text surfaces as IOException from parse.
 */
package com.veltetro.istar.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON文本转对象，忽略未知字段
 */
public class JsonDeserializer<T> {

    /**
     * One mapper shared by all instances, configured once here and only read afterwards.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<T> type;

    public JsonDeserializer(Class<T> type) {
        this.type = type;
    }

    public T parse(String json) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
