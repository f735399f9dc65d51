/*
 * Writes one object with Java serialization and reads one back; each method closes the stream it
 * was handed once it is done.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * @ClassName:  MySerializable
 * @Description:对象的序列化与反序列化，对象需要实现Serializable
 */
public class MySerializable {

	public void store(Object object, OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(object);
		// Closing the ObjectOutputStream flushes it and closes out too, so the caller cannot write
		// more to it.
		oos.close();
	}

	public Object load(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in);
		Object object = ois.readObject();
		ois.close();
		return object;
	}
}
