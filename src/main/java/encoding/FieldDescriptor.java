/*
 * Describes a named field with annotations keyed by their annotation type. Builder collects
 * annotations and build() copies them into an unmodifiable map, so descriptors don't change when
 * the builder does; create() gives one with none. Equality and hash use both name and map.
 */
package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor create(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return name;
    }

    public Annotation getAnnotation(Class<?> type) {
        // Null when no annotation of that type was added.
        return (Annotation) properties.get(type);
    }

    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) obj;
        if (name.equals(that.name)) {
            if (properties.equals(that.properties)) {
                return z;
            }
        }
        z = false;
        return z;
    }

    public int hashCode() {
        // Combines name and properties as equals does, so equal descriptors hash alike.
        return (name.hashCode() * 31) + properties.hashCode();
    }

    public String toString() {
        // Lists only the annotation values, not their type keys.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(this.name, this.properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }

        public Builder addProperty(Annotation annotation) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }
            // Keyed by annotation type, so adding a second of the same type replaces the first.
            this.properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
