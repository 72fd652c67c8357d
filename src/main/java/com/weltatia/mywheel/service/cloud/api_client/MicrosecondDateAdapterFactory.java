/*
 * Gson type adapter that writes ZonedDateTime as yyyy-MM-dd'T'HH:mm:ss.SSSZ text and reads it
 * back. JSON null maps to null in both directions.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

public class MicrosecondDateAdapterFactory extends TypeAdapter<ZonedDateTime> {

    @Override
    public void write(JsonWriter writer, ZonedDateTime value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
        }
    }

    @Override
    public ZonedDateTime read(JsonReader reader) throws IOException {
        ZonedDateTime date = null;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            String text = reader.nextString();
            try {
                // Standard ISO-8601 text is tried first. Only if that fails is the millisecond
                // pattern with a +HHMM offset used, and a failure there propagates as
                // DateTimeParseException.
                date = ZonedDateTime.parse(text);
            } catch (DateTimeParseException e) {
                date = ZonedDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }
        }
        return date;
    }
}
