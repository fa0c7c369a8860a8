package argo.jdom;

/**
 * Thrown when a JSON node does not match a JSON node selector.
 *
 */
public class JsonNodeDoesNotMatchJsonNodeSelectorException extends IllegalArgumentException {
    /**
     * Package-private, so only argo.jdom code can create this exception.
     */
    JsonNodeDoesNotMatchJsonNodeSelectorException(String message) {
        super(message);
    }
}
