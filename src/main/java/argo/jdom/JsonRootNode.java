package argo.jdom;

/**
 * <p>Represents the root of a JSON document.  To get the root of a JSON document a JSON Array or JSON Object is required,
 * therefore this class is a more strict version of the {@link JsonNode} abstract class.</p>
 *
 */
public abstract class JsonRootNode extends JsonNode {
    /**
     * Package-private constructor limits subclasses to the argo.jdom package.
     */
    JsonRootNode() {
    }
}
