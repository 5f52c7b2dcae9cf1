/*
 * Callback receiving a chunk count, and binary chunks by index and element name.
 */
package DalmeRa;

public interface DataListener {
	void onData(int index, String elementName, byte[] blob);
	void onStart(int chunks);
}
