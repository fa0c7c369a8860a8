/*
 * Exposes a stream element's type and its optional text value.
 */
package argo.staj;

interface Element {
    JsonStreamElementType getJsonStreamElementType();

    String getText();

    boolean hasText();
}
