/*
 * Turns an object into bytes with Java object serialization and turns such bytes back into an
 * object. Each method logs any failure and returns null instead of throwing, so callers must check
 * for null.
 */
package com.pelnelix.itour.parse;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializerClass {

	public static byte[] serializeObject(Object o) {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    try {
	        ObjectOutput out = new ObjectOutputStream(bos);
	        // An object that is not Serializable throws NotSerializableException, an IOException,
	        // so the result is null.
	        out.writeObject(o);
	        // Closing flushes the stream's buffered data into bos; without it the byte array could
	        // be incomplete.
	        out.close();

	        // Get the bytes of the serialized object
	        return bos.toByteArray();
	    } 
	    
	    catch(IOException ioe) {
	        Log.e("serializeObject", "error", ioe);

	        return null;
	    }
	}
	
	public static Object deserializeObject(byte[] b) {
	    try {
	        // The constructor reads the stream header, so empty or foreign bytes fail here with an
	        // IOException.
	        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
	        Object object = in.readObject();
	        in.close();
	        return object;
	    }
	    
	    catch(ClassNotFoundException cnfe) {
	        Log.e("deserializeObject", "class not found error", cnfe);

	        return null;
	    }

	    catch(IOException ioe) {
	        Log.e("deserializeObject", "io error", ioe);

	        return null;
	    }
	}
}
