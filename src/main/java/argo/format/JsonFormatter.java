package argo.format;

import argo.jdom.JsonRootNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Formats JSON values.  This interface allows JSON constructs to be converted to the textual form.
 */
public interface JsonFormatter {
    /**
     * Formats the supplied JSON rootNode into a String that can be stored in a file for example.
     * @param rootNode the JSON rootNode to be formatted.
     * @return a String containing the JSON text representation of the JSON rootNode.
     */
    String format(JsonRootNode rootNode);

    /**
     * Formats the supplied JSON rootNode into the supplied Writer.  The written form represents the JSON rootNode
     * formatted so that it could be stored in a file or sent over the network.
     * @param rootNode the JSON rootNode to be formatted.
     * @param writer the Writer for the JSON rootNode to be formatted to.
     * @throws IOException if there is a problem writing to the Writer;
     * <strong>Warning:</strong> some implementations may have written partial data to the Writer prior to throwing the IOException.
     */
    void format(JsonRootNode rootNode, Writer writer) throws IOException;
}
