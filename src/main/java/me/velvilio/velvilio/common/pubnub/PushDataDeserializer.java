package me.velvilio.velvilio.common.pubnub;

import com.google.gson.JsonParseException;

import e.g.d.n_2;
import e.g.d.o_2;
import e.g.d.p;
import e.g.d.q;
import e.g.d.s;
import e.g.d.u;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom deserializer for retrieving incoming push message
 */
public class PushDataDeserializer implements p<Object> {

    public PushDataDeserializer() {
    }

    /**
     * When jsonTree.k() is false, an empty map is returned instead of throwing.
     */
    public HashMap toMap(q jsonTree, o_2 context) throws JsonParseException {
        return jsonTree.k() ? jsonObjectToMap(jsonTree.e(), context) : new HashMap<>();
    }

    @Override
    public Object deserialize(q jsonElement, Type type, o_2 deserializationContext) throws JsonParseException {
        return this.toMap(jsonElement, deserializationContext);
    }

    public final HashMap<String, Object> jsonObjectToMap(s jsonObject, o_2 context) {

        HashMap<String, Object> map = new HashMap<>();

        // Values matching none of the three branches are skipped, so their key is absent from the
        // map.
        for (Map.Entry<String, q> entry : jsonObject.m()) {
            q value = entry.getValue();
            if (value instanceof s) {
                map.put(entry.getKey(), jsonObjectToMap((s)value, context));
            }
            else if (value instanceof n_2) {
                map.put(entry.getKey(), jsonArrayToList((n_2)value, context));
            }
            else if (value instanceof u) {
                map.put(entry.getKey(), jsonPrimitiveToValue((u)value));
            }
        }
        return map;
    }

    public final List<Object> jsonArrayToList(n_2 jsonArray, o_2 context) {

        List<Object> list = new ArrayList<>();
        // Unmatched elements are skipped, so the list can be shorter than the source array and
        // later indices shift down.
        for (q element : jsonArray) {

            if (element instanceof s) {
                list.add(jsonObjectToMap((s)element, context));
            }
            else if (element instanceof n_2) {
                list.add(jsonArrayToList((n_2)element, context));
            }
            else if (element instanceof u) {
                list.add(jsonPrimitiveToValue((u)element));
            }
        }
        return list;
    }

    /**
     * Numbers come back as Integer, Long or Double. For example, 5 and 5.0 give Integer 5,
     * 3000000000 gives Long, and 2.5 gives Double.
     */
    public final Object jsonPrimitiveToValue(u jsonPrimitive) {

        Object rawValue = jsonPrimitive.a;

        if (rawValue instanceof Boolean) {
            return jsonPrimitive.b();
        }

        if (rawValue instanceof String) {
            return jsonPrimitive.h();
        }

        BigDecimal bigDecimalValue = rawValue instanceof BigDecimal ? (BigDecimal)rawValue : new BigDecimal(rawValue.toString());

        try {
            bigDecimalValue.toBigIntegerExact();
            try {
                return bigDecimalValue.intValueExact();
            }
            catch (ArithmeticException e1) {
                // longValue() keeps only the low 64 bits, so an integer outside the long range
                // comes back truncated.
                return bigDecimalValue.longValue();
            }
        }
        catch (ArithmeticException e) {
            return bigDecimalValue.doubleValue();
        }
    }
}
