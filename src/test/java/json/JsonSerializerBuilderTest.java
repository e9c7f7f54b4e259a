package json;

import static org.junit.Assert.assertEquals;

import encoding.FieldDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class JsonSerializerBuilderTest {

    enum Color { RED }

    static final class Item {
        final String name;
        final Item child;

        Item(String name, Item child) {
            this.name = name;
            this.child = child;
        }
    }

    // An object through its type encoder, with a nested object, the default String and Date
    // adapters, a number, a list, a map, an enum and a null: the JSON is the hand-written one.
    @Test
    public void encodesAnObjectToTheExpectedJson() {
        // The nested Item goes through the same registered encoder, so its JSON has the same
        // fields.
        String json = new JsonSerializerBuilder()
                .registerTypeEncoder(Item.class, (object, sink) -> {
                    Item item = (Item) object;
                    sink.putObject(FieldDescriptor.create("name"), item.name);
                    sink.putInt(FieldDescriptor.create("n"), -1);
                    sink.putObject(FieldDescriptor.create("list"), Arrays.asList("x", 2));
                    sink.putObject(FieldDescriptor.create("map"), Collections.singletonMap("k", true));
                    // Date(0) is the epoch; the expected text is its UTC form with milliseconds.
                    sink.putObject(FieldDescriptor.create("date"), new Date(0));
                    sink.putObject(FieldDescriptor.create("color"), Color.RED);
                    // The inner item's null child must be written as null, not left out.
                    sink.putObject(FieldDescriptor.create("child"), item.child);
                })
                .createSerializer()
                .encode(new Item("a\"b", new Item("c", null)));
        String child = "{\"name\":\"c\",\"n\":-1,\"list\":[\"x\",2],\"map\":{\"k\":true},"
                + "\"date\":\"1970-01-01T00:00:00.000Z\",\"color\":\"RED\",\"child\":null}";
        // The quote in a"b must come out escaped as \", and the nested object is the last field.
        assertEquals("{\"name\":\"a\\\"b\",\"n\":-1,\"list\":[\"x\",2],\"map\":{\"k\":true},"
                + "\"date\":\"1970-01-01T00:00:00.000Z\",\"color\":\"RED\",\"child\":" + child + "}", json);
    }
}
