package com.pelnelix.common.parse;

/**
 * Holds the mapping between a PIDataObject subclass, its cloud type name, its on-disk file name
 * and its user-facing name. All fields are public and can be changed.
 */
public class PITypeContainer {
	/**
	 * Class Name: The PIDataObject that this class maps to.
	 */
	public Class<? extends PIDataObject> className;
	
	/**
	 * Cloud Name: The name of this type in the cloud.
	 */
	public String cloudName;
	
	/**
	 * Filename: If there is a file to be downloaded, here's 
	 * the name that it will be store under on the disk;
	 */
	public String fileName;
	
	/**
	 * Friendly Name: The name that is exposed to the user.
	 */
	public String friendlyName;
	
	/**
	 * Creates a new type container object.
	 */
	public PITypeContainer(Class<? extends PIDataObject> _classname, String _cloudname, String _filename, String _friendlyname){
		// The parameters arrive in the order class, cloud, file, friendly; the order of these
		// assignments does not matter.
		className = _classname;
		friendlyName = _friendlyname;
		cloudName = _cloudname;
		fileName = _filename;
	}

}
