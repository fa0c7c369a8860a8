package argo.jdom;

/**
 * Indicates the types of JsonNode Argo Supports.
 */
public enum JsonNodeType {
    /**
     * Indicates a JSON Object Node
     */
    OBJECT,

    /**
     * Indicates a JSON Array Node
     */
    ARRAY,

    /**
     * Indicates a JSON String Node
     */
    STRING,

    /**
     * Indicates a JSON Number Node
     */
    NUMBER,

    /**
     * Indicates a JSON True Value
     */
    TRUE,

    /**
     * Indicates a JSON False Value
     */
    FALSE,

    /**
     * Indicates a JSON Null Value
     */
    NULL
}
