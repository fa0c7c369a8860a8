package argo.staj;

/**
 * A reader for the Streaming API For JSON.
 */
public interface JsonStreamReader {
    /**
     * Closes this reader.  All the underlying resources are released and any further attempt to use the instance for reading JSON elements will fail
     * with a {@link JsonStreamException}.
     *
     * @throws JsonStreamException if an error occurs whilst closing this reader.
     */
    void close();

    /**
     * Gets the type of the current element that this reader is pointing to.
     *
     * @return the type of the current element or {@code null} if this reader is not pointing to any element; for example at the start of the document.
     */
    JsonStreamElementType getElementType();

    /**
     * Gets the text value of current element.  Some element types, such as STRING, will have an associated string value.  Other types will not.
     * For elements with no associated string value the result of this method will be an empty string.
     *
     * @return the associated string value of the current element.
     */
    String getText();

    /**
     * Indicates whether the current element has an associated string value that can be retrieved with the {@link #getText()} method.
     *
     * @return true if the current element has an associated string value, otherwise false.
     */
    boolean hasText();

	/**
	 * Indicates whether there are any more JSON elements remaining in the document.  A subsequent call to see if the document is still have elements remaining
	 * may result in a different answer; for example the json text may be being read from a stream such as a socket.
	 * @return true if there are further elements to be asked for with the {@link #next()} method, otherwise false.
	 * @throws JsonStreamException if an error occurs while preparing for the next JSON element to be read.
	 */
	boolean hasNext() throws JsonStreamException;

    /**
     * Moves this reader to the next JSON element in the document.
     * @return the type of the next element.
     * @throws JsonStreamException if an error occurs while reading the next JSON element in the document,
     * such as when there is no further elements to be read from the underlying json document,
     * or if there is a problem with the document being corrupt or not well formed.
     */
    JsonStreamElementType next() throws JsonStreamException;
}
