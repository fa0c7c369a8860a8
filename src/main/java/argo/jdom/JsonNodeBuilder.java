package argo.jdom;

/**
 * Provides a means of defining JSON Nodes in a fluent manner.
 *
 */
public interface JsonNodeBuilder<T extends JsonNode> {
    /**
     * Builds a json node as per the specifications of this builder. The build call may be made any number of times.
     *
     * @return a json node as per the specifications of this builder.
     */
    T build();
}
