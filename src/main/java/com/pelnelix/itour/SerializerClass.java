/*
 * Converts objects to and from byte arrays with Java serialization; failures are logged and return
 * null instead of throwing.
 */
package com.pelnelix.itour;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializerClass {
	/**
	 * o and everything it references must be Serializable. Otherwise writeObject throws
	 * NotSerializableException, which is an IOException, and the caller gets null.
	 */
	static public byte[] serializeObject(Object o)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		try { 
		    ObjectOutput out = new ObjectOutputStream(bos); 
		    out.writeObject(o); 
		    // Closing flushes the object stream into bos before its bytes are read.
		    out.close(); 

		    // Get the bytes of the serialized object 
		    return bos.toByteArray(); 
		} catch(IOException ioe) 
		{ 
		    Log.e("serializeObject", "error", ioe); 

		    return null;
		} 
	}
	
	/**
	 * Unreadable bytes and a class missing on this side both return null, which callers cannot
	 * tell apart from a stored null.
	 */
	static public Object deserializeObject(byte[] b)
	{
		try { 
		    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)); 
		    Object object = in.readObject(); 
		    in.close(); 

		    return object; 
		} catch(ClassNotFoundException cnfe) 
		{ 
		    Log.e("deserializeObject", "class not found error", cnfe); 

		    return null;
		} catch(IOException ioe) 
		{
		    Log.e("deserializeObject", "io error", ioe); 

		    return null;
		} 
	}
}
