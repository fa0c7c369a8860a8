package argo.jdom;

/**
 * Represents negotiation for determining whether a function supports being applied
 * to the supplied object and then what that function can do.
 */
interface Functor<T, V> {
    /**
     * true if this functor supports this node otherwise false
     */
    boolean matchesNode(T node);

    /**
     * if supported returns a value or throws an exception.
     */
    V applyTo(T node);

    /**
     * Provide a useful description of this functor.  This should include parameters.
     */
    String shortForm();
}
