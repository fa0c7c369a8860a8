package argo.saj;

/**
 * Receives events from a JSON tokenizer.
 *
 */
public interface JsonListener {
    /**
     * Receives notification of the start of the document.
     */
    void startDocument();

    /**
     * Receives notification of the start of a JSON Array.
     */
    void startArray();

    /**
     * Receives notification of the end of a JSON Array.
     */
    void endArray();

    /**
     * Receives notification of the start of a JSON Object.
     */
    void startObject();

    /**
     * Receives notification of an object field.
     *
     * @param name the name of the field.
     */
    void startField(String name);

    /**
     * Receives notification of the end of an object field.
     */
    void endField();

    /**
     * Receives notification of the end of a JSON Object.
     */
    void endObject();

    /**
     * Receives notification of the end of the document
     */
    void endDocument();

    /**
     * Receives notification of a String Value.
     *
     * @param value the value of the string.
     */
    void stringValue(String value);

    /**
     * Receives notification of a Number Value.
     *
     * @param value the value of the number as a string.
     */
    void numberValue(String value);

    /**
     * Receives notification of the Value True.
     */
    void trueValue();

    /**
     * Receives notification of the Value False.
     */
    void falseValue();

    /**
     * Receives notification of the Value Null.
     */
    void nullValue();
}
