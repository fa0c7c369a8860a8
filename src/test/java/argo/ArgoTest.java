/*
 * Exercises the JSON library end to end. A document is built with the node builders, printed by
 * the compact formatter, and read back as a pull stream of element events. A separate text is then
 * parsed by the push parser into a listener. That listener is a dynamic proxy that records each
 * callback's name and first argument, so no callback has to be written out by hand.
 */
package argo;

import static argo.jdom.JsonNodeBuilders.aNumberBuilder;
import static argo.jdom.JsonNodeBuilders.aStringBuilder;
import static argo.jdom.JsonNodeBuilders.aTrueBuilder;
import static argo.jdom.JsonNodeBuilders.anArrayBuilder;
import static argo.jdom.JsonNodeBuilders.anObjectBuilder;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import argo.format.CompactJsonFormatter;
import argo.format.JsonFormatter;
import argo.jdom.JsonRootNode;
import argo.saj.JsonListener;
import argo.saj.SajParser;
import argo.staj.JsonStreamReader;
import argo.staj.StajParser;

public class ArgoTest {

	@Test
	public void buildsFormatsAndReadsBack() throws Exception {
		JsonRootNode root = anObjectBuilder()
				.withField("name", aStringBuilder("slayer"))
				.withField("level", aNumberBuilder("7"))
				.withField("items", anArrayBuilder()
						.withElement(aStringBuilder("sword"))
						.withElement(aTrueBuilder()))
				.build();
		JsonFormatter formatter = new CompactJsonFormatter();
		String text = formatter.format(root);

		List<String> events = new ArrayList<String>();
		JsonStreamReader reader = new StajParser(new StringReader(text));
		while (reader.hasNext()) {
			reader.next();
			// Each event is kept as its type plus "=text" when the element has text, e.g.
			// START_FIELD=name, or plain TRUE.
			events.add(reader.getElementType() + (reader.hasText() ? "=" + reader.getText() : ""));
		}
		reader.close();
		// Field order is the HashMap's, so compare the fields as a set of events.
		assertEquals(16, events.size());
		// The 16 events are these seven, the start and end of the document, the object and the
		// array, and the three field ends. containsAll ignores their order.
		assertEquals(true, events.containsAll(List.of("START_FIELD=name", "STRING=slayer",
				"START_FIELD=level", "NUMBER=7", "START_FIELD=items", "STRING=sword", "TRUE")));

		final List<String> calls = new ArrayList<String>();
		JsonListener listener = (JsonListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { JsonListener.class }, (proxy, method, args) -> {
					// A callback without parameters gets null args, so only its name is kept;
					// otherwise the first argument is appended, as in startField=hp.
					calls.add(method.getName() + (args == null ? "" : "=" + args[0]));
					return null;
				});
		// The expected calls show the push order: each start comes before its content, and a field
		// ends before its enclosing object does.
		new SajParser().parse(new StringReader("[\"sword\",true,{\"hp\":3}]"), listener);
		assertEquals(List.of("startDocument", "startArray", "stringValue=sword", "trueValue",
				"startObject", "startField=hp", "numberValue=3", "endField", "endObject", "endArray",
				"endDocument"), calls);
	}
}
