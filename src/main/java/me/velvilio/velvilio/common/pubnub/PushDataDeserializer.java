/*
 * Turns a Gson tree from an incoming push message into plain Java values: JSON objects become
 * HashMaps, arrays become Lists, and primitives become Boolean, String, Integer, Long or Double.
 * deserialize hands the root to toMap, which recurses through jsonObjectToMap and jsonArrayToList,
 * and jsonPrimitiveToValue converts the leaves.
 */
package me.velvilio.velvilio.common.pubnub;

import com.google.gson.JsonParseException;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom deserializer for retrieving incoming push message
 */
public class PushDataDeserializer implements JsonDeserializer<Object> {

    public PushDataDeserializer() {
    }

    /**
     * When jsonTree is no JSON object, an empty map is returned instead of throwing.
     */
    public HashMap toMap(JsonElement jsonTree, JsonDeserializationContext context) throws JsonParseException {
        // A root that is an array, primitive or JSON null gives an empty map; for example, a
        // top-level [1,2] becomes {}.
        return jsonTree.isJsonObject() ? jsonObjectToMap(jsonTree.getAsJsonObject(), context) : new HashMap<>();
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
        return this.toMap(jsonElement, deserializationContext);
    }

    public final HashMap<String, Object> jsonObjectToMap(JsonObject jsonObject, JsonDeserializationContext context) {

        HashMap<String, Object> map = new HashMap<>();

        // JSON null values match none of the branches, so their keys are left out;
        // {"a":null,"b":1} becomes {b=1}.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if (value instanceof JsonObject) {
                map.put(entry.getKey(), jsonObjectToMap((JsonObject)value, context));
            }
            else if (value instanceof JsonArray) {
                map.put(entry.getKey(), jsonArrayToList((JsonArray)value, context));
            }
            else if (value instanceof JsonPrimitive) {
                map.put(entry.getKey(), jsonPrimitiveToValue((JsonPrimitive)value));
            }
        }
        return map;
    }

    public final List<Object> jsonArrayToList(JsonArray jsonArray, JsonDeserializationContext context) {

        List<Object> list = new ArrayList<>();
        // Nulls inside arrays are dropped the same way, so [1,null,2] becomes [1,2] and later
        // indexes shift down.
        for (JsonElement element : jsonArray) {

            if (element instanceof JsonObject) {
                list.add(jsonObjectToMap((JsonObject)element, context));
            }
            else if (element instanceof JsonArray) {
                list.add(jsonArrayToList((JsonArray)element, context));
            }
            else if (element instanceof JsonPrimitive) {
                list.add(jsonPrimitiveToValue((JsonPrimitive)element));
            }
        }
        return list;
    }

    public final Object jsonPrimitiveToValue(JsonPrimitive jsonPrimitive) {

        if (jsonPrimitive.isBoolean()) {
            return jsonPrimitive.getAsBoolean();
        }

        if (jsonPrimitive.isString()) {
            return jsonPrimitive.getAsString();
        }

        // Anything that is neither boolean nor string is treated as a number; BigDecimal keeps the
        // exact digits, so the whole-number test below is exact.
        BigDecimal bigDecimalValue = jsonPrimitive.getAsBigDecimal();

        try {
            // Throws only when a nonzero fraction exists: 1.5 falls to the Double branch, while
            // 2.0 passes as a whole number.
            bigDecimalValue.toBigIntegerExact();
            try {
                // Whole numbers in int range come back as Integer (42); larger ones such as
                // 3000000000 come back as Long.
                return bigDecimalValue.intValueExact();
            }
            catch (ArithmeticException e1) {
                return bigDecimalValue.longValue();
            }
        }
        catch (ArithmeticException e) {
            return bigDecimalValue.doubleValue();
        }
    }
}
