package argo.jdom;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a means of defining JSON Object Nodes in a fluent manner.
 *
 */
public final class JsonObjectNodeBuilder implements JsonNodeBuilder<JsonRootNode> {
    /**
     * Insertion order is kept here, but build() places fields in a HashMap, so the built object
     * does not keep this order.
     */
    private final List<JsonFieldBuilder> fieldBuilders = new LinkedList<JsonFieldBuilder>();

    JsonObjectNodeBuilder() {
    }

    /**
     * Specifies that a field is to be created with the provided name, whose value is indicated by the provided value builder.
     *
     * @param name  the name for the field.
     * @param value builder for the value that is to be held in the field.
     * @return this builder.
     */
    public JsonObjectNodeBuilder withField(String name, JsonNodeBuilder value) {
        // Wraps the plain name in a string node and delegates to the node-keyed overload.
        return withField(JsonNodeFactories.aJsonString(name), value);
    }

    /**
     * Specifies that a field is to be created with the provided name, whose value is indicated by the provided value builder.
     *
     * @param name  the name for the field.
     * @param value builder for the value that is to be held in the field.
     * @return this builder.
     */
    public JsonObjectNodeBuilder withField(JsonStringNode name, JsonNodeBuilder value) {
        return withFieldBuilder(JsonFieldBuilder.aJsonFieldBuilder().withKey(name).withValue(value));
    }

    /**
     * Specifies that a field is to be created based upon the specifications of the provided builder.
     *
     * @param jsonFieldBuilder the Json Field Builder whose field will be added to the field specifications.
     * @return this builder.
     */
    public JsonObjectNodeBuilder withFieldBuilder(JsonFieldBuilder jsonFieldBuilder) {
        fieldBuilders.add(jsonFieldBuilder);
        return this;
    }

    /**
     * Builds a document root json node that represents an object composed of the fields that have been specified to this builder.
     *
     * @return a node that represents an object composed of the fields that have been specified to this builder.
     */
    public JsonRootNode build() {
        // The anonymous HashMap subclass fills itself in its instance initializer. If two keys are
        // equal as map keys, the later field replaces the earlier one. Every field builder is
        // rebuilt on each call.
        return JsonNodeFactories.aJsonObject(new HashMap<JsonStringNode, JsonNode>() {{
            for (JsonFieldBuilder fieldBuilder : fieldBuilders) {
                put(fieldBuilder.buildKey(), fieldBuilder.buildValue());
            }
        }});
    }
}
