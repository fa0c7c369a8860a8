package argo.jdom;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides a means of defining JSON Array Nodes in a fluent manner.
 *
 */
public final class JsonArrayNodeBuilder implements JsonNodeBuilder<JsonRootNode> {
    /**
     * Element builders are stored instead of built nodes, so every build() call builds each
     * element again, in the order they were added.
     */
    private final List<JsonNodeBuilder> elementBuilders = new LinkedList<JsonNodeBuilder>();

    JsonArrayNodeBuilder() {
    }

    /**
     * Specifies an element that can be built into a node that is to be an element of the JSON Array being built.
     *
     * @param elementBuilder builder for an element node.
     * @return this builder.
     */
    public JsonArrayNodeBuilder withElement(JsonNodeBuilder elementBuilder) {
        elementBuilders.add(elementBuilder);
        return this;
    }

    /**
     * Builds a document root json node that represents an array composed of the elements that have been specified to this builder.
     *
     * @return built a node that represents an array composed of the elements that have been specified to this builder.
     */
    public JsonRootNode build() {
        // Building happens here, so changes made to an element builder after withElement still
        // show up in later builds.
        List<JsonNode> elements = new LinkedList<JsonNode>();
        for (JsonNodeBuilder elementBuilder : elementBuilders) {
            elements.add(elementBuilder.build());
        }
        return JsonNodeFactories.aJsonArray(elements);
    }
}
